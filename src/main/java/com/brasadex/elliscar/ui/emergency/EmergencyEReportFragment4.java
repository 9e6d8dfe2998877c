/*
 * Shows the e_report_fragment_4 layout and nothing more: onCreateView inflates it without
 * attaching it, since the fragment manager adds the view, and onViewCreated only calls the base
 * class.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasadex.elliscar.R;

public class EmergencyEReportFragment4 extends BaseEmergencyFragment {

    private static final String FONTS_FOLDER = "fonts/";
    public static final String TAG = EmergencyEReportFragment4.class.getSimpleName();

    public EmergencyEReportFragment4() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.e_report_fragment_4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
