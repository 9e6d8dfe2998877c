/*
 * Builds a bottom bar of two equal-width coloured text buttons in code and lets the caller show,
 * hide, fetch or detach them. Each getEmergencyMenu call creates a new view tree and stores its
 * root and both halves in fields. getLeft, getRight, the show/hide methods and removeFromParent
 * act only on the latest bar. Before the first build those fields are null, so the getters return
 * null and show/hide do nothing. Labels are read only when a bar is built.
 */
package com.brasadex.elliscar.ui.emergency;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.brasadex.elliscar.R;

public class EmergencyMenu {
    private String TAG = EmergencyMenu.class.getSimpleName();

    private Context context;
    private String btnLeft;
    private String btnRight;
    private RelativeLayout relativeLayout;
    private LinearLayout left, right;
    private TextView textViewLeft, textViewRight;
    private String FONTS_FOLDER = "fonts/";

    public EmergencyMenu(Context context, String btnLeft, String btnRight) {
        this.context = context;
        this.btnLeft = btnLeft;
        this.btnRight = btnRight;
    }


    public RelativeLayout getEmergencyMenu() {

        relativeLayout = new RelativeLayout(context);

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        left = new LinearLayout(context);

        // Each half starts at half the display width with weight 1, so any leftover or missing
        // space is split evenly and the halves stay equal; a 1080 px wide display gives 540 px
        // each.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        left.setLayoutParams(leftParams);
        left.setBackgroundColor(context.getResources().getColor(R.color.aviva_light_gray));

        // Padding is in raw pixels, not dp, so the bar's height on screen varies with display
        // density.
        left.setPadding(40, 65, 40, 65);

        textViewLeft = new TextView(context);
        textViewLeft.setText(btnLeft);
        textViewLeft.setGravity(Gravity.CENTER);
        textViewLeft.setTextColor(context.getResources().getColor(R.color.aviva_white));
        // TableRow.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout half
        // accepts it; MATCH_PARENT lets the centred text span the whole half.
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textViewLeft.setLayoutParams(rowParams);

        left.addView(textViewLeft);

        right = new LinearLayout(context);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        right.setLayoutParams(rightParams);
        right.setBackgroundColor(context.getResources().getColor(R.color.aviva_green));

        right.setPadding(40, 65, 40, 65);


        textViewRight = new TextView(context);
        textViewRight.setText(btnRight);
        textViewRight.setGravity(Gravity.CENTER);
        textViewRight.setTextColor(context.getResources().getColor(R.color.aviva_white));
        TableRow.LayoutParams rowParams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewRight.setLayoutParams(rowParams2);
        right.addView(textViewRight);

        // Must run after both TextViews exist, because setFont styles both of them.
        setFont();

        linearLayout.addView(left);
        linearLayout.addView(right);

        relativeLayout.addView(linearLayout);
        // BOTTOM pins the row to the container's lower edge; a translation Z of 9999 raises the
        // bar above sibling views with lower elevation so it draws on top.
        relativeLayout.setGravity(Gravity.BOTTOM);
        ViewCompat.setTranslationZ(relativeLayout, 9999);

        return relativeLayout;
    }

    /**
     * Takes the bar built last out of the container it was added to, so a screen's bar leaves with
     * its view.
     */
    public void removeFromParent() {
        if (relativeLayout != null && relativeLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
        }
    }

    public LinearLayout getLeft() {
        return left;
    }

    public LinearLayout getRight() {
        return right;
    }

    /**
     * Reads the default display's size in pixels through the WindowManager; the width sizes each
     * half of the bar.
     */
    private int getWidth() {
        int width = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        return width;
    }

    private int getHeight() {
        int height = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        height = size.y - 119;

        return height;
    }

    private void setFont() {
        // A new typeface is loaded from assets on every build and shared by both labels; allCaps
        // changes only how the labels display, not the stored text.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Regular.otf");
        textViewLeft.setTypeface(typeface);

        textViewLeft.setTextSize(16f);
        textViewRight.setTextSize(16f);

        textViewRight.setTypeface(typeface);
        textViewRight.setAllCaps(true);
        textViewLeft.setAllCaps(true);
    }


    /**
     * INVISIBLE rather than GONE keeps the hidden half's space, so the other button does not
     * widen.
     */
    public void hideLeftBtn() {
        if (left != null) left.setVisibility(View.INVISIBLE);
    }

    public void hideRightBtn() {
        if (right != null) right.setVisibility(View.INVISIBLE);
    }

    public void showRightBtn() {
        if (right != null) right.setVisibility(View.VISIBLE);
    }

    public void showLeftBtn() {
        if (left != null) left.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the stored label; a bar already built keeps its text until getEmergencyMenu is
     * called again.
     */
    public void setBtnLeft(String btnLeft) {
        this.btnLeft = btnLeft;
    }

    public void setBtnRight(String btnRight) {
        this.btnRight = btnRight;
    }
}
