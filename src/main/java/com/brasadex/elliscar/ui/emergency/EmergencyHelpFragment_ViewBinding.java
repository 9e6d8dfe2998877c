/*
 * Wires the four emergency buttons of EmergencyHelpFragment to its click methods with ButterKnife
 * helpers, on top of the bindings its base class makes. The constructor finds each view by id,
 * keeps it in a field, and sets a debouncing listener that forwards the tap to the matching
 * fragment method. unbind undoes this by clearing every listener and reference before calling the
 * base unbind, and it may run only once per binding.
 */
package com.brasadex.elliscar.ui.emergency;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class EmergencyHelpFragment_ViewBinding extends BaseEmergencyFragment_ViewBinding {
    /**
     * Cleared in unbind; a null target marks the binding as already released.
     */
    private EmergencyHelpFragment target;
    private View topLeftButtonView;
    private View topRightButtonView;
    private View botLeftButtonView;
    private View botRightButtonView;

    public EmergencyHelpFragment_ViewBinding(final EmergencyHelpFragment target, View source) {
        // The base binding runs first, so the base class's views are bound before these listeners
        // are set.
        super(target, source);
        this.target = target;
        View view;

        // findRequiredView throws if the id is absent from source, and the quoted text names the
        // method in that error message.
        view = Utils.findRequiredView(source, R.id.textView1, "method 'onTopLeftButtonClick'");
        topLeftButtonView = view;
        // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
        // handled, so a fast double tap calls the method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTopLeftButtonClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.textView2, "method 'onTopRightButtonClick'");
        topRightButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTopRightButtonClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.textView3, "method 'onBotLeftButtonClick'");
        botLeftButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBotLeftButtonClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.textView4, "method 'onBotRightButtonClick'");
        botRightButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBotRightButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws IllegalStateException, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing each listener drops the views' references back to the fragment through the
        // anonymous listeners.
        topLeftButtonView.setOnClickListener(null);
        topLeftButtonView = null;

        topRightButtonView.setOnClickListener(null);
        topRightButtonView = null;

        botLeftButtonView.setOnClickListener(null);
        botLeftButtonView = null;

        botRightButtonView.setOnClickListener(null);
        botRightButtonView = null;
        // The base unbind runs last, after this class has released its own views.
        super.unbind();
    }
}
