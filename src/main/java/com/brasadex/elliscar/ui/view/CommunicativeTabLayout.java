/*
 * A TabLayout that forwards its horizontal scroll offset to one callback and reports how far its
 * tab strip can scroll, measured against the display width.
 */
package com.brasadex.elliscar.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;
import com.brasadex.elliscar.ui.common.CommunicativeView;
import com.brasadex.elliscar.ui.common.OnScrollChangedCallback;

public class CommunicativeTabLayout extends TabLayout implements CommunicativeView {

    private OnScrollChangedCallback callback;

    public CommunicativeTabLayout(Context context) {
        super(context);
    }

    public CommunicativeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunicativeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCallback(OnScrollChangedCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callback != null) {
            callback.onScrollChanged(this, l);
        }
    }

    @Override
    public int getScrollLayoutWidth() {
        if (getChildCount() > 0) {
            // The context must be an Activity, or the cast throws. The first child's measured
            // width less the display width is the overflow: a 1500 px strip on a 1080 px display
            // gives 420.
            int width = getChildAt(0).getMeasuredWidth() - ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
            // A strip narrower than the display gives 0 rather than a negative range.
            return width > 0 ? width : 0;
        } else {
            return 0;
        }
    }
}
