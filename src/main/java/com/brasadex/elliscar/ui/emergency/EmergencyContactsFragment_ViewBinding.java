/*
 * Connects the four corner views of the emergency layout to the fragment's click handlers, and
 * later releases them. The constructor finds each view by id, keeps it in a field and installs a
 * DebouncingOnClickListener that forwards to the matching on…ButtonClick method. unbind clears
 * target, detaches all four listeners and then lets the base binding release its own views; a
 * second unbind throws.
 */
package com.brasadex.elliscar.ui.emergency;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class EmergencyContactsFragment_ViewBinding extends BaseEmergencyFragment_ViewBinding {
  private EmergencyContactsFragment target;

  private View textView1View;

  private View textView2View;

  private View textView3View;

  private View textView4View;

  @UiThread
  public EmergencyContactsFragment_ViewBinding(final EmergencyContactsFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if source lacks this id, and the quoted text names the bound method
    // in that error.
    view = Utils.findRequiredView(source, R.id.textView1, "method 'onTopLeftButtonClick'");
    textView1View = view;
    // The debouncing listener ignores a rapid repeat click, so a double tap does not fire two
    // requests or intents.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopLeftButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView2, "method 'onTopRightButtonClick'");
    textView2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopRightButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView3, "method 'onBotLeftButtonClick'");
    textView3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBotLeftButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView4, "method 'onBotRightButtonClick'");
    textView4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBotRightButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target marks bindings that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    textView1View.setOnClickListener(null);
    textView1View = null;
    textView2View.setOnClickListener(null);
    textView2View = null;
    textView3View.setOnClickListener(null);
    textView3View = null;
    textView4View.setOnClickListener(null);
    textView4View = null;

    super.unbind();
  }
}
