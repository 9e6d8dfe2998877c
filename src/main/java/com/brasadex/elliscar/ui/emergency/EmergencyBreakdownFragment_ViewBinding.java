package com.brasadex.elliscar.ui.emergency;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

/**
 * Binds the assistance button to EmergencyBreakdownFragment's click method, on top of the
 * bindings from the base class.
 */
public class EmergencyBreakdownFragment_ViewBinding extends BaseEmergencyFragment_ViewBinding {
    private EmergencyBreakdownFragment target;
    private View topRightButtonView;

    public EmergencyBreakdownFragment_ViewBinding(final EmergencyBreakdownFragment target, View source) {
        super(target, source);
        this.target = target;
        View view;

        view = Utils.findRequiredView(source, R.id.homeTopRight, "method 'onTopRightButtonClick'");
        topRightButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTopRightButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        topRightButtonView.setOnClickListener(null);
        topRightButtonView = null;
        super.unbind();
    }
}
