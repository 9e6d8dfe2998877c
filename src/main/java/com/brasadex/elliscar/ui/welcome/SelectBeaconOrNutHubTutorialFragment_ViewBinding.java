/*
 * Binds SelectBeaconOrNutHubTutorialFragment to its layout for ButterKnife. The constructor looks
 * up the required views in source, stores next and firstView in the target's fields, and wires the
 * yes and no views to the target's goToNextPage and noBeacon. unbind reverses all of this and can
 * succeed only once.
 */
package com.brasadex.elliscar.ui.welcome;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class SelectBeaconOrNutHubTutorialFragment_ViewBinding implements Unbinder {
    private SelectBeaconOrNutHubTutorialFragment target;

    private View noView;
    private View yesView;

    public SelectBeaconOrNutHubTutorialFragment_ViewBinding(SelectBeaconOrNutHubTutorialFragment target, View source) {
        this.target = target;

        target.next = Utils.findRequiredView(source, R.id.next, "field 'next'");
        target.firstView = Utils.findRequiredViewAsType(source, R.id.firstView, "field 'firstView'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.no, "method 'noBeacon'");
        noView = view;
        // DebouncingOnClickListener drops a second click that arrives before it re-enables clicks
        // on the next main-thread frame, so a double tap does not jump six pages.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.noBeacon();
            }
        });
        view = Utils.findRequiredView(source, R.id.yes, "method 'goToNextPage'");
        yesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToNextPage();
            }
        });
    }

    @Override
    public void unbind() {
        SelectBeaconOrNutHubTutorialFragment target = this.target;
        // A second unbind finds target already null and throws, because the first call cleared it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.next = null;
        target.firstView = null;

        // Detaches the click listeners so the views no longer call into the unbound fragment.
        noView.setOnClickListener(null);
        noView = null;
        yesView.setOnClickListener(null);
        yesView = null;
    }
}
