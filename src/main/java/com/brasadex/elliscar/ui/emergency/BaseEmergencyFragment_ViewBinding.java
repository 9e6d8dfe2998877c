/*
 * Assigns the fragment's five view fields from views looked up by id in the inflated layout, then
 * clears them again on unbind. A missing view, or one of the wrong class, makes the constructor
 * throw. unbind also drops its reference to the fragment, so it may be called only once; a second
 * call throws IllegalStateException.
 */
package com.brasadex.elliscar.ui.emergency;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class BaseEmergencyFragment_ViewBinding implements Unbinder {
  private BaseEmergencyFragment target;

  public BaseEmergencyFragment_ViewBinding(BaseEmergencyFragment target, View source) {
    this.target = target;

    // The quoted field description goes into the exception message when the id is missing or the
    // view is not a TextView.
    target.topLeftButton = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'topLeftButton'", TextView.class);
    target.topRightButton = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'topRightButton'", TextView.class);
    target.botLeftButton = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'botLeftButton'", TextView.class);
    target.botRightButton = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'botRightButton'", TextView.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.emergency_layout, "field 'relativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BaseEmergencyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before clearing the fields makes any later unbind call fail the check
    // above.
    this.target = null;

    target.topLeftButton = null;
    target.topRightButton = null;
    target.botLeftButton = null;
    target.botRightButton = null;
    target.relativeLayout = null;
  }
}
