/*
 * Shows an e-report step that puts a previous/next menu above an inflated insurance-registrations
 * layout. onCreateView builds the menu and adds its view to the container before inflating the
 * layout. onViewCreated then collects six tab layouts into an array and wires the menu's two
 * buttons: the left one navigates to the drivers phone fragment and the right one only writes a
 * debug log.
 */
package com.brasadex.elliscar.ui.emergency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

public class EmergencyEReportInsuranceRegistrations extends BaseMainFragment {

    /**
     * Used as the log tag for this screen's debug output.
     */
    public final static String TAG = "EmergencyEReportInsuranceRegistrations";
    private static final String FONTS_FOLDER = "fonts/";
    /**
     * Created in onCreateView and read in onViewCreated, so the button wiring depends on the
     * fragment lifecycle running those two methods in that order.
     */
    EmergencyMenu emergencyMenu;
    private LinearLayout tab1, tab2, tab3, tab4, tab5, tab6;
    /**
     * Holds tab1 to tab6 at indices 0 to 5, in the order set in onViewCreated.
     */
    private LinearLayout[] tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The menu gets the localized "previous" and "next" strings for its two buttons and is
        // rebuilt each time the view is created.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));

        // With no parent container the menu view is never attached, although the layout below is
        // still inflated and returned.
        if (container != null)
            container.addView(emergencyMenu.getEmergencyMenu());

        // attachToRoot is false because the fragment framework adds the returned view itself; the
        // container only supplies layout parameters.
        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        setFonts();

        tabs = new LinearLayout[6];
        tab1 = (LinearLayout) view.findViewById(R.id.tab1);
        tab2 = (LinearLayout) view.findViewById(R.id.tab2);
        tab3 = (LinearLayout) view.findViewById(R.id.tab3);
        tab4 = (LinearLayout) view.findViewById(R.id.tab4);
        tab5 = (LinearLayout) view.findViewById(R.id.tab5);
        tab6 = (LinearLayout) view.findViewById(R.id.tab6);

        tabs[0] = tab1;
        tabs[1] = tab2;
        tabs[2] = tab3;
        tabs[3] = tab4;
        tabs[4] = tab5;
        tabs[5] = tab6;


        setProgress();

        // Tapping the right button only logs; it triggers no navigation.
        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD(TAG, "clicked");
            }
        });
        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.navigateToEmergencyEReport2Drivers1PhoneFragment(getActivity());
            }
        });
    }

    private void initView(View view) {
    }

    void setFonts() {
        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Regular.otf");
        Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Bold.otf");
    }

    private void setProgress() {

    }

    private boolean isEtapeCompleted(String e) {
        String completedEtapes = SharedPreferencesUtils.getStringPrefs("etapes_completed", null);

        if (completedEtapes == null)
            return false;

        return completedEtapes.contains(e);
    }

}
