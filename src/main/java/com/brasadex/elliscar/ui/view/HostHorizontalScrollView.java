/*
 * A scroll view holding one horizontal row of three plain views: a colored bar at index 1 between
 * two spacers that share one LayoutParams. setBarWidth sets the bar's width and widens both
 * spacers to this view's width less the bar, so the bar can be scrolled from one edge to the
 * other, and getScrollLayoutWidth reports the spacer width as the scroll range.
 */
package com.brasadex.elliscar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;

import com.brasadex.elliscar.ui.common.CommunicativeView;

public class HostHorizontalScrollView extends CommunicativeHorizontalScrollView implements CommunicativeView {

    private static final int BAR_INDEX = 1;
    private static final int ITEMS_COUNT = 3;

    private View[] views;
    private LinearLayout.LayoutParams viewParams;
    private LinearLayout content;

    public HostHorizontalScrollView(Context context) {
        super(context);
        // All three views start with this 3 px width; the bar gets its own params in setBarWidth.
        viewParams = new LinearLayout.LayoutParams(3, LayoutParams.MATCH_PARENT);
        initView();
    }

    public HostHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewParams = new LinearLayout.LayoutParams(3, LayoutParams.MATCH_PARENT);
        initView();
    }

    public HostHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewParams = new LinearLayout.LayoutParams(3, LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        View[] views = new View[ITEMS_COUNT];
        for (int i = 0; i < ITEMS_COUNT; i++) {
            views[i] = new View(getContext());
            views[i].setLayoutParams(viewParams);
            linearLayout.addView(views[i]);
        }
        addView(linearLayout);
        this.views = views;
        content = linearLayout;
    }

    public void setBarColorRes(@ColorRes int colorRes) {
        this.views[BAR_INDEX].setBackgroundResource(colorRes);
    }

    /**
     * Colors the whole row, behind both spacers and the bar.
     */
    public void setLayoutBackground(int colorRes) {
        content.setBackgroundResource(colorRes);
    }

    /**
     * The argument is used directly as the layout width in pixels. The view must already be laid
     * out so that getWidth is real.
     */
    public void setBarWidth(int dp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp, LayoutParams.MATCH_PARENT);
        views[BAR_INDEX].setLayoutParams(params);
        // Because both spacers share viewParams, one assignment resizes both: a 1080 px view with
        // a 200 px bar gives 880 px spacers, a 1960 px row and a largest offset of 880, the value
        // returned below.
        viewParams.width = getWidth() - dp;
    }

    @Override
    public int getScrollLayoutWidth() {
        // Before setBarWidth runs this is the initial 3.
        return viewParams.width;
    }
}
