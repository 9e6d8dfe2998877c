/*
 * Shows a drawing surface. onCreateView builds an EmergencyMenu with previous and next labels,
 * adds it straight to the container, and inflates the drawing layout. onViewCreated looks up the
 * PaintView and initialises it with the default display's metrics. onDestroyView removes the menu
 * again.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.Paint.PaintView;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

public class DrawFragment extends BaseMainFragment {

    public static final String TAG = "DrawFragment";
    EmergencyMenu emergencyMenu;
    private PaintView paintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        //attach the menu to the container
        if(container != null){
            container.addView(emergencyMenu.getEmergencyMenu());
        }

        return inflater.inflate(R.layout.draw_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paintView = view.findViewById(R.id.paintView);
        DisplayMetrics metrics = new DisplayMetrics();
        // The display metrics are passed to PaintView.init, which receives the screen's size and
        // density from them.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        paintView.init(metrics);
    }

    @Override
    public void onDestroyView() {
        // The menu was added to the container on its own, apart from the fragment's returned view,
        // so it has to be removed here. Otherwise each new view creation would leave another menu
        // in the container.
        if (emergencyMenu != null) {
            emergencyMenu.removeFromParent();
        }
        super.onDestroyView();
    }
}
