/*
 * A CoordinatorLayout whose acceptance of nested scrolls can be switched off with
 * setPassScrolling; scrolling passes through by default.
 */
package com.brasadex.elliscar.ui.trips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.brasadex.elliscar.common.LogUtils;

public class disableableCoordinatorLayout extends CoordinatorLayout {

    private boolean mPassScrolling = true;

    public disableableCoordinatorLayout(Context context) {
        super(context);
    }

    public disableableCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public disableableCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        LogUtils.LOGD("Axe", nestedScrollAxes + "");
        // When mPassScrolling is false the expression short-circuits and super is never asked, so
        // no child Behavior takes part in the nested scroll; the axes are logged either way.
        return mPassScrolling && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    public void setPassScrolling(boolean passScrolling) {
        this.mPassScrolling = passScrolling;
    }
}
