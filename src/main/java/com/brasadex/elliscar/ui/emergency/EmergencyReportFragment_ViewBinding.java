/*
 * Connects the four text buttons of EmergencyReportFragment to its click handlers and removes
 * those connections again. The constructor first hands the same target and source to the base
 * binding. It then looks up each button by id, keeps it in a field and attaches a listener that
 * calls the matching handler. unbind reverses this and may run only once: a second call throws
 * because target is already null.
 */
package com.brasadex.elliscar.ui.emergency;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class EmergencyReportFragment_ViewBinding extends BaseEmergencyFragment_ViewBinding {

    private EmergencyReportFragment target;
    private View view7f0a0559;
    private View view7f0a055a;
    private View view7f0a055b;
    private View view7f0a055c;


    public EmergencyReportFragment_ViewBinding(EmergencyReportFragment target, View source) {
        super(target, source);
        this.target = target;
        View view;
        // findRequiredView throws if source has no view with this id; the quoted text names the
        // handler in that error.
        view = Utils.findRequiredView(source, R.id.textView1, "method 'onTopLeftButtonClick'");
        view7f0a0559 = view;
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a
        // fast double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTopLeftButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.textView2, "method 'onTopRightButtonClick'");
        view7f0a055a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTopRightButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.textView3, "method 'onBotLeftButtonClick'");
        view7f0a055b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBotLeftButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.textView4, "method 'onBotRightButtonClick'");
        view7f0a055c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBotRightButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        // Clearing each listener drops the views' path to the fragment through the anonymous
        // listeners; super.unbind runs last, for the base class's bindings.
        view7f0a0559.setOnClickListener(null);
        view7f0a0559 = null;
        view7f0a055a.setOnClickListener(null);
        view7f0a055a = null;
        view7f0a055b.setOnClickListener(null);
        view7f0a055b = null;
        view7f0a055c.setOnClickListener(null);
        view7f0a055c = null;

        super.unbind();
    }
}
