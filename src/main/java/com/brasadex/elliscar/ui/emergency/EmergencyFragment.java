package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.view.View;

import com.brasadex.elliscar.R;

/**
 * The emergency home page: its tiles open the help, breakdown, accident and report screens.
 */
public class EmergencyFragment extends BaseEmergencyFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topLeftButton.setText(R.string.fragment_emergency_help);
        topRightButton.setText(R.string.fragment_emergency_breakdown);
        botLeftButton.setText(R.string.fragment_emergency_accident);
        botRightButton.setText(R.string.fragment_emergency_report);

        topLeftButton.setOnClickListener(v -> Navigator.navigateToHelpScreen(getActivity()));
        topRightButton.setOnClickListener(v -> Navigator.navigateToBreakdownScreen(getActivity()));
        botLeftButton.setOnClickListener(v -> Navigator.navigateToCrashScreen(getActivity()));
        botRightButton.setOnClickListener(v -> Navigator.navigateToReportScreen(getActivity()));
    }
}
