/*
 * Connects EmergencyCrashFragment's three click handlers to their views. The constructor finds
 * each required view by ID in source, keeps a reference to it and sets a debouncing listener that
 * calls the matching handler on target. unbind clears target, removes the listeners, drops the
 * view references and then lets the base binding clean up.
 */
package com.brasadex.elliscar.ui.emergency;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class EmergencyCrashFragment_ViewBinding extends BaseEmergencyFragment_ViewBinding {
  private EmergencyCrashFragment target;

  private View topLeftButtonView;

  private View botLeftButtonView;

  private View topRightButtonView;

  public EmergencyCrashFragment_ViewBinding(final EmergencyCrashFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.textView1, "method 'onTopLeftButtonClick'");
    topLeftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopLeftButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView3, "method 'onBottomLeftButtonClick'");
    botLeftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomLeftButtonClick();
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
  }

  @Override
  public void unbind() {
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    topLeftButtonView.setOnClickListener(null);
    topLeftButtonView = null;
    botLeftButtonView.setOnClickListener(null);
    botLeftButtonView = null;
    topRightButtonView.setOnClickListener(null);
    topRightButtonView = null;

    super.unbind();
  }
}
