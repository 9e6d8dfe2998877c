/*
 * Shows a fixed text screen of 46 text views, all drawn in one font loaded from the assets folder.
 * onCreate sets the content layout, looks up every view by id, and then applies the typeface. Some
 * views get a bold or italic style on top of the shared font. The views are held in fields only so
 * that the typeface step can reach them after lookup.
 */
package com.brasadex.elliscar.ui.emergency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brasadex.elliscar.R;

public class CrashInfoActivity extends AppCompatActivity {

    private static final String FONTS_FOLDER = "fonts/";
    /**
     * The fields t1 to t46 each hold the view whose layout id has the same name; the descending
     * declaration order has no effect.
     */
    private TextView t46;
    private TextView t45;
    private TextView t44;
    private TextView t43;
    private TextView t42;
    private TextView t41;
    private TextView t40;
    private TextView t39;
    private TextView t38;
    private TextView t37;
    private TextView t36;
    private TextView t35;
    private TextView t34;
    private TextView t33;
    private TextView t32;
    private TextView t31;
    private TextView t30;
    private TextView t29;
    private TextView t28;
    private TextView t27;
    private TextView t26;
    private TextView t25;
    private TextView t24;
    private TextView t23;
    private TextView t22;
    private TextView t21;
    private TextView t20;
    private TextView t19;
    private TextView t18;
    private TextView t17;
    private TextView t16;
    private TextView t15;
    private TextView t14;
    private TextView t13;
    private TextView t12;
    private TextView t11;
    private TextView t10;
    private TextView t9;
    private TextView t8;
    private TextView t7;
    private TextView t6;
    private TextView t5;
    private TextView t4;
    private TextView t3;
    private TextView t2;
    private TextView t1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, because findViewById searches the content view. init
        // must run before setTypeface, because the fields are null until it assigns them.
        setContentView(R.layout.content_crash_info);
        init();
        setTypeface();
    }

    /**
     * If the layout has no view with one of these ids, findViewById returns null for it, and
     * setTypeface then throws NullPointerException on that field.
     */
    private void init() {
        t46 = findViewById(R.id.t46);
        t45 = findViewById(R.id.t45);
        t44 = findViewById(R.id.t44);
        t43 = findViewById(R.id.t43);
        t42 = findViewById(R.id.t42);
        t41 = findViewById(R.id.t41);
        t40 = findViewById(R.id.t40);
        t39 = findViewById(R.id.t39);
        t38 = findViewById(R.id.t38);
        t37 = findViewById(R.id.t37);
        t36 = findViewById(R.id.t36);
        t35 = findViewById(R.id.t35);
        t34 = findViewById(R.id.t34);
        t33 = findViewById(R.id.t33);
        t32 = findViewById(R.id.t32);
        t31 = findViewById(R.id.t31);
        t30 = findViewById(R.id.t30);
        t29 = findViewById(R.id.t29);
        t28 = findViewById(R.id.t28);
        t27 = findViewById(R.id.t27);
        t26 = findViewById(R.id.t26);
        t25 = findViewById(R.id.t25);
        t24 = findViewById(R.id.t24);
        t23 = findViewById(R.id.t23);
        t22 = findViewById(R.id.t22);
        t21 = findViewById(R.id.t21);
        t20 = findViewById(R.id.t20);
        t19 = findViewById(R.id.t19);
        t18 = findViewById(R.id.t18);
        t17 = findViewById(R.id.t17);
        t16 = findViewById(R.id.t16);
        t15 = findViewById(R.id.t15);
        t14 = findViewById(R.id.t14);
        t13 = findViewById(R.id.t13);
        t12 = findViewById(R.id.t12);
        t11 = findViewById(R.id.t11);
        t10 = findViewById(R.id.t10);
        t9 = findViewById(R.id.t9);
        t8 = findViewById(R.id.t8);
        t7 = findViewById(R.id.t7);
        t6 = findViewById(R.id.t6);
        t5 = findViewById(R.id.t5);
        t4 = findViewById(R.id.t4);
        t3 = findViewById(R.id.t3);
        t2 = findViewById(R.id.t2);
        t1 = findViewById(R.id.t1);
    }

    private void setTypeface() {
        // A single Typeface object is created and shared by all 46 views, so the asset is read
        // only once for this screen.
        Typeface typeface = getTypeFace();

        // The two-argument form applies a style on top of the font; TextView fakes bold or slants
        // the text when the font has no such variant. Bold goes to t1, t2, t9, t13, t22, t29 and
        // t38; italic goes to t8, t21 and t46.
        t1.setTypeface(typeface,  Typeface.BOLD);
        t2.setTypeface(typeface,  Typeface.BOLD);
        // The one-argument form keeps the style the font file itself has.
        t3.setTypeface(typeface);
        t4.setTypeface(typeface);
        t5.setTypeface(typeface);
        t6.setTypeface(typeface);
        t7.setTypeface(typeface);
        t8.setTypeface(typeface,  Typeface.ITALIC);
        t9.setTypeface(typeface,  Typeface.BOLD);
        t10.setTypeface(typeface );
        t11.setTypeface(typeface );
        t12.setTypeface(typeface );
        t13.setTypeface(typeface,  Typeface.BOLD);
        t14.setTypeface(typeface );
        t15.setTypeface(typeface );
        t16.setTypeface(typeface );
        t17.setTypeface(typeface );
        t18.setTypeface(typeface );
        t19.setTypeface(typeface );
        t20.setTypeface(typeface );
        t21.setTypeface(typeface,  Typeface.ITALIC);
        t22.setTypeface(typeface,  Typeface.BOLD);
        t23.setTypeface(typeface );
        t24.setTypeface(typeface );
        t25.setTypeface(typeface );
        t26.setTypeface(typeface );
        t27.setTypeface(typeface );
        t28.setTypeface(typeface );
        t29.setTypeface(typeface,  Typeface.BOLD);
        t30.setTypeface(typeface );
        t31.setTypeface(typeface );
        t32.setTypeface(typeface );
        t33.setTypeface(typeface );
        t34.setTypeface(typeface );
        t35.setTypeface(typeface );
        t36.setTypeface(typeface );
        t37.setTypeface(typeface );
        t38.setTypeface(typeface,  Typeface.BOLD);
        t39.setTypeface(typeface );
        t40.setTypeface(typeface );
        t41.setTypeface(typeface );
        t42.setTypeface(typeface );
        t43.setTypeface(typeface );
        t44.setTypeface(typeface );
        t45.setTypeface(typeface );
        t46.setTypeface(typeface,  Typeface.ITALIC);

    }



    /**
     * Uses the first name in the fonts string-array under the fonts/ asset folder. An empty array
     * throws ArrayIndexOutOfBoundsException, and Typeface.createFromAsset throws when no asset has
     * that name.
     */
    private Typeface getTypeFace()
    {
        String[] fonts = getResources().getStringArray(R.array.fonts);
        return Typeface.createFromAsset(getAssets(), FONTS_FOLDER + fonts[0]);
    }
}
