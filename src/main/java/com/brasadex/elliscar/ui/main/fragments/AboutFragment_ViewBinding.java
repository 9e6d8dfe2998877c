/*
 * Connects the contact_us view of an AboutFragment to its onContactUsClick method through a
 * debouncing click listener. unbind detaches that listener and drops both references.
 */
package com.brasadex.elliscar.ui.main.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  private View view7f0a0156;

  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no contact_us view, and its message names the
    // bound method.
    view = Utils.findRequiredView(source, R.id.contact_us, "method 'onContactUsClick'");
    view7f0a0156 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactUsClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Bindings can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0a0156.setOnClickListener(null);
    view7f0a0156 = null;
  }
}
