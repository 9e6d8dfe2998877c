/*
 * A RecyclerView taking part in the same offset-sharing scheme: while it is scrolled it reports
 * its horizontal pixel offset to the callback, and scrollTo turns an incoming pixel offset into an
 * adapter position. An inner listener tracks the scroll state, which both directions consult, so
 * jumps made while idle are not echoed back. scrollTo requires a LinearLayoutManager and an
 * adapter.
 */
package com.brasadex.elliscar.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.ui.common.CommunicativeView;
import com.brasadex.elliscar.ui.common.OnScrollChangedCallback;

public class CommunicativeRecyclerView extends RecyclerView implements CommunicativeView {

    private OnScrollChangedCallback callback;

    /**
     * Zero is the value of SCROLL_STATE_IDLE.
     */
    private int currentScrollState = 0;

    public CommunicativeRecyclerView(Context context) {
        super(context);
        initView();
    }

    public CommunicativeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommunicativeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        addOnScrollListener(new ScrollListener());
    }

    @Override
    public int getScrollLayoutWidth() {
        // The total horizontal scroll range less the visible extent is the largest horizontal
        // offset.
        return computeHorizontalScrollRange() - computeHorizontalScrollExtent();
    }

    @Override
    public void setCallback(OnScrollChangedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Calls arriving during a drag or fling are dropped, and the list moves by whole item
        // positions rather than pixels.
        if (currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
            int position = calculateScrollPosition(x);
            ((LinearLayoutManager) getLayoutManager()).scrollToPosition(position);
        }
    }

    // Maps a horizontal scroll offset to the proportional adapter position.
    private int calculateScrollPosition(int x) {
        int count = getAdapter().getItemCount();
        // Scales the offset's share of the scroll range to the item count: with 10 items, x = 150
        // and a range of 600, 10 * 0.25 = 2.5 rounds to 3.
        int result = (int) Math.round(count * ((double) x / getScrollLayoutWidth()));
        // An offset equal to the full range gives count itself, which is clamped to the last
        // index.
        if (result >= count) {
            return count - 1;
        } else {
            return result;
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            currentScrollState = newState;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scrolls seen while idle, such as the one scrollToPosition makes in scrollTo, are not
            // reported.
            if (currentScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                if (callback != null) {
                    callback.onScrollChanged(CommunicativeRecyclerView.this, computeHorizontalScrollOffset());
                }
            }
        }
    }
}
