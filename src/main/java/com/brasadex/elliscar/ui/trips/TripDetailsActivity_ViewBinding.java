/*
 * Connects TripDetailsActivity's fields to views in its layout and routes clicks on four of them
 * to the activity's handler methods. The constructor looks up each view by id, casting two of them
 * to AppCompatImageView, and keeps the four clickable views so that unbind can detach their
 * listeners. unbind then clears every field it set and may be called only once.
 */
package com.brasadex.elliscar.ui.trips;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class TripDetailsActivity_ViewBinding implements Unbinder {
    private TripDetailsActivity target;

    private View mapTypeClickView;
    private View speedOmeterClickView;
    private View risksClickView;
    private View alertsClickView;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set.
     */
    public TripDetailsActivity_ViewBinding(TripDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TripDetailsActivity_ViewBinding(final TripDetailsActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an error that includes this description when the id is not
        // in the layout.
        view = Utils.findRequiredView(source, R.id.map_type, "field 'mapType' and method 'changeMapType'");
        target.mapType = view;
        mapTypeClickView = view;
        // DebouncingOnClickListener drops rapid repeat clicks before calling the activity method.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeMapType();
            }
        });
        view = Utils.findRequiredView(source, R.id.speedOmeter, "field 'speedOmeter' and method 'showSpeed'");
        // The cast fails if the view found for this id is not an AppCompatImageView.
        target.speedOmeter = Utils.castView(view, R.id.speedOmeter, "field 'speedOmeter'", AppCompatImageView.class);
        speedOmeterClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showSpeed();
            }
        });
        view = Utils.findRequiredView(source, R.id.risks, "field 'risks' and method 'showRisks'");
        target.risks = Utils.castView(view, R.id.risks, "field 'risks'", AppCompatImageView.class);
        risksClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showRisks();
            }
        });
        view = Utils.findRequiredView(source, R.id.alerts, "field 'alerts' and method 'showAlerts'");
        target.alerts = view;
        alertsClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showAlerts();
            }
        });
        // These three views are bound without click handlers, so unbind only clears their fields.
        target.speedGradient = Utils.findRequiredView(source, R.id.speed_gradient, "field 'speedGradient'");
        target.selectedOptionName = Utils.findRequiredViewAsType(source, R.id.selectedOtpionName, "field 'selectedOptionName'", TextView.class);
        target.maxRange = Utils.findRequiredViewAsType(source, R.id.max_range, "field 'maxRange'", TextView.class);
    }

    @Override
    public void unbind() {
        TripDetailsActivity target = this.target;
        // A second call finds target null and throws, so each binding can be unbound only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mapType = null;
        target.speedOmeter = null;
        target.risks = null;
        target.alerts = null;
        target.speedGradient = null;
        target.selectedOptionName = null;
        target.maxRange = null;

        // Listeners are removed from the stored views, so they no longer call back into the
        // cleared activity.
        mapTypeClickView.setOnClickListener(null);
        mapTypeClickView = null;
        speedOmeterClickView.setOnClickListener(null);
        speedOmeterClickView = null;
        risksClickView.setOnClickListener(null);
        risksClickView = null;
        alertsClickView.setOnClickListener(null);
        alertsClickView = null;
    }
}
