package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

/**
 * The "constat" (European accident statement) entry of the report menu. It shows what the
 * statement records and leads to the e-report intro; Cancel goes back to the report menu.
 */
public class EmergencyConstatFragment extends BaseMainFragment {
    public static final String TAG = "EmergencyConstatFragment";
    EmergencyMenu emergencyMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.cancel),
                getResources().getString(R.string.start));
        // Like the other e-report screens, the menu bar goes into the parent container.
        if (container != null) container.addView(emergencyMenu.getEmergencyMenu());
        return inflater.inflate(R.layout.fragment_emergency_constat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView text = view.findViewById(R.id.constat_text);
        text.setTypeface(new TypeKit(getActivity()).AvenirRegular());
        text.setText(PdfLoader.load(getActivity()));

        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.navigateToEReportSwipe(getActivity());
            }
        });
        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.navigateToReportScreen(getActivity());
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (emergencyMenu != null) {
            emergencyMenu.removeFromParent();
        }
        super.onDestroyView();
    }
}
