/*
 * Hosts the emergency screens: it picks one fragment to show from a string key in the launching
 * intent. The key is compared in turn with each fragment class's TAG constant, and the first equal
 * one is shown. An unknown key only logs a warning and leaves the activity with no fragment. The
 * toolbar icon and title are set before the choice, and the back key closes the whole activity.
 */
package com.brasadex.elliscar.ui.emergency;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.common.CustomToolbarActivity;

public class EmergencyActivity extends CustomToolbarActivity {
    private static final String TAG = EmergencyActivity.class.getSimpleName();

    /**
     * Intent extra name whose value must equal the TAG of the fragment to show, such as ERE5.TAG,
     * the class's simple name.
     */
    static final String FRAGMENT_NAME_KEY = "fragmentKey";

    private ImageView pageTitleIcon;
    private TextView pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        initPageTitle();

        // The extra must be present: getStringExtra gives null when it is absent, and the equals
        // calls below would then throw a NullPointerException.
        final String fragmentKey = getIntent().getStringExtra(FRAGMENT_NAME_KEY);

        // The match is exact and case-sensitive, and the chain stops at the first equal TAG, so
        // only one fragment is ever set per onCreate.
        if(fragmentKey.equals(EmergencyBreakdownFragment.TAG))
            setFragment(new EmergencyBreakdownFragment());
        else if(fragmentKey.equals(EmergencyHelpFragment.TAG))
            setFragment(new EmergencyHelpFragment());
        else if(fragmentKey.equals(EmergencyCrashFragment.TAG))
            setFragment(new EmergencyCrashFragment());
        else if(fragmentKey.equals(EmergencyReportFragment.TAG))
            setFragment(new EmergencyReportFragment());
        else if(fragmentKey.equals(EmergencyContactsFragment.TAG))
            setFragment(new EmergencyContactsFragment());
        else if(fragmentKey.equals(EmergencyConstatFragment.TAG))
            setFragment(new EmergencyConstatFragment());
        else if(fragmentKey.equals(EmergencyEReportStartFragment.TAG))
            setFragment(new EmergencyEReportStartFragment());
        else if(fragmentKey.equals(EmergencyEReport2Drivers1PhoneFragment.TAG))
            setFragment(new EmergencyEReport2Drivers1PhoneFragment());
        else if(fragmentKey.equals(EmergencyEReport2Drivers2PhonesFormFragment.TAG))
            setFragment(new EmergencyEReport2Drivers2PhonesFormFragment());
        else if(fragmentKey.equals(EmergencyEReportSwipeScreen.TAG))
            setFragment(new EmergencyEReportSwipeScreen());
        else if(fragmentKey.equals(EmergencyEReportRegisterCar.TAG))
            setFragment(new EmergencyEReportRegisterCar());
        else if(fragmentKey.equals(ERE1.TAG))
            setFragment(new ERE1());
        else if(fragmentKey.equals(ERE2.TAG))
            setFragment(new ERE2());
        else if(fragmentKey.equals(ERE2A.TAG))
            setFragment(new ERE2A());
        else if(fragmentKey.equals(ERE2B.TAG))
            setFragment(new ERE2B());
        else if(fragmentKey.equals(ERE2C.TAG))
            setFragment(new ERE2C());
        else if(fragmentKey.equals(ERE2D.TAG))
            setFragment(new ERE2D());
        else if(fragmentKey.equals(ERE3.TAG))
            setFragment(new ERE3());
        else if(fragmentKey.equals(ERE3A.TAG))
            setFragment(new ERE3A());
        else if(fragmentKey.equals(ERE3B.TAG))
            setFragment(new ERE3B());
        else if(fragmentKey.equals(ERE3C.TAG))
            setFragment(new ERE3C());
        else if(fragmentKey.equals(ERE4.TAG))
            setFragment(new ERE4());
        else if(fragmentKey.equals(ERE4A.TAG))
            setFragment(new ERE4A());
        else if(fragmentKey.equals(ERE5.TAG))
            setFragment(new ERE5());
        else if(fragmentKey.equals(DrawFragment.TAG))
            setFragment(new DrawFragment());
        else
            LogUtils.LOGW(TAG, "onCreate: fragment for this activity isn't specified. Fragment name: " + fragmentKey);
    }

    private void initPageTitle(){
        pageTitleIcon = findViewById(R.id.currentMenuIcon);
        // -1 is the colour int with every bit set, which is opaque white. SRC_ATOP paints the
        // icon's visible pixels in that colour.
        pageTitleIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        pageTitle = findViewById(R.id.currentMenuTitle);
        pageTitleIcon.setImageResource(R.drawable.ic_car_first_aid_kit);
        pageTitle.setText(getString(R.string.nav_menu_title_emergency));
    }

    /**
     * Finishes the activity instead of popping fragments, so back, and ERE5's Previous button that
     * calls this, leaves the emergency screens at once.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }
}
