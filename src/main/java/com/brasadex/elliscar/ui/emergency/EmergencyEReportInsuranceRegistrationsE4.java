/*
 * Shows the step-4 layout of the e-report under the shared previous/next menu. No listeners are
 * attached to the menu buttons, and onViewCreated only calls the superclass.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

public class EmergencyEReportInsuranceRegistrationsE4 extends BaseMainFragment {

    public static final String TAG = EmergencyEReportInsuranceRegistrationsE4.class.getSimpleName();

    EmergencyMenu emergencyMenu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The menu is added to the container, and this class has no onDestroyView that removes it
        // again.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        if (container != null)
            container.addView(emergencyMenu.getEmergencyMenu());
        return inflater.inflate(R.layout.e_report_fragment_etape_4, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


}
