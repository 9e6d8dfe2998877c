/*
 * A HorizontalScrollView that reports its horizontal scroll offset to one OnScrollChangedCallback
 * and exposes its largest scroll offset through the CommunicativeView interface.
 */
package com.brasadex.elliscar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.brasadex.elliscar.ui.common.CommunicativeView;
import com.brasadex.elliscar.ui.common.OnScrollChangedCallback;

public class CommunicativeHorizontalScrollView extends HorizontalScrollView implements CommunicativeView {

    private OnScrollChangedCallback callback;

    public CommunicativeHorizontalScrollView(Context context) {
        super(context);
    }

    public CommunicativeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunicativeHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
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
            // Only the new horizontal offset is passed on; the vertical and previous values are
            // dropped. A later setCallback replaces the earlier one, and null stops the reports.
            callback.onScrollChanged(this, l);
        }
    }

    @Override
    public int getScrollLayoutWidth() {
        // The largest scroll offset: the first child's width less this view's own. It is 0 while
        // there is no child, and also before layout.
        if (getChildCount() > 0) {
            // For example, a 1500 px child in a 1080 px view gives 420.
            return getChildAt(0).getWidth() - getWidth();
        } else {
            return 0;
        }
    }
}
