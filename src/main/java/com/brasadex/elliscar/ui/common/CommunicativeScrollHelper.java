/*
 * Keeps a master horizontal scroll view and a set of other scrollable views at the same relative
 * scroll position. Each view reports its offset to onScrollChanged, which turns it into a progress
 * fraction of that view's layout width. The master's fraction is mirrored, measured from its far
 * end. The helper then posts an OffsetTask to every other view. A global-layout listener sizes the
 * master's bar from the ratio of viewport to widest content and sets the starting position, then
 * removes itself once the sizes have stayed unchanged long enough.
 */
package com.brasadex.elliscar.ui.common;

import android.view.ViewTreeObserver;

import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.view.HostHorizontalScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * helper class that keeps communicative scrolling components in sync:
 * a horizontal-scroll view used as master view,
 * and further communicative views that scroll along with it.
 * 
 **/
public class CommunicativeScrollHelper implements OnScrollChangedCallback {

    /**
     * Milliseconds that must pass between two layouts with unchanged sizes before the layout
     * listener is removed.
     */
    private static final int EVENT_WAIT_TIME = 2 * 1000;

    private HostHorizontalScrollView scrollView;
    private CommunicativeView[]      views;

    /**
     * Chooses the starting progress applied once sizes are known: 1.0 when true, 0.0 otherwise.
     */
    private boolean                  scrollToEnd;

    
    /**
     * constructor
     * 
     * @param scrollView horizontal-scroll view to be used as master view
     * @param views communicative views
     */
    public CommunicativeScrollHelper(HostHorizontalScrollView scrollView, CommunicativeView[] views) {
        this(scrollView, views, false);
    }

    
    /**
     * constructor
     * 
     * @param scrollView horizontal-scroll view to be used as master view
     * @param views communicative views
     * @param scrollToEnd set whether this instance of view should start at end
     */
    public CommunicativeScrollHelper(HostHorizontalScrollView scrollView, CommunicativeView[] views, boolean scrollToEnd) {
        this.scrollView = scrollView;
        this.views = views;
        this.scrollToEnd = scrollToEnd;
        init();
    }


    private void init() {
        // The master and every view report scroll changes to this helper, so any of them can drive
        // the others.
        scrollView.setCallback(this);
        scrollView.setScrollbarFadingEnabled(true);
        for (CommunicativeView view : views) {
            view.setCallback(this);
            view.setScrollbarFadingEnabled(true);
        }

        // calculate and initial scroll size when view tree layout callback
        updateScrollSize();   
    }

    /**
     * force update scroll view
     */
    public void updateScrollSize() {
        // The task registers itself as a layout listener in its constructor; each call adds a
        // separate listener with its own size tracking.
        new InitialScrollViewTask();
    }
    

    @Override
    public void onScrollChanged(CommunicativeView view, int offset) {
        int maxOffset = view.getScrollLayoutWidth();
        // The master counts from the opposite end: with width 1000 and offset 250, the master
        // gives progress 0.75, while any other view gives 0.25.
        float progress = ((float) (view == scrollView ? (maxOffset - offset) : offset) / (float) maxOffset);

        setScrollPosition(view, progress);
    }


    private void setScrollPosition(CommunicativeView ignoreView, float progress) {
        LogUtils.LOGE(getClass().getSimpleName(), "setScroll");
        for (CommunicativeView view : getViewsToScroll(ignoreView)) {
            int scrollWidth = view.getScrollLayoutWidth();

            if (scrollWidth > 0) {
                // Inverse of the mapping in onScrollChanged: progress 0.75 on a master of width
                // 800 gives 800 - 600 = 200. Views with no measured width are skipped.
                int offset = (view == scrollView) ? (scrollWidth - Math.round(scrollWidth * progress)) : (Math.round(scrollWidth * progress));
                new OffsetTask(view, offset);
            }
        }
    }

    
    private List<CommunicativeView> getViewsToScroll(CommunicativeView ignoreView) {  
        List<CommunicativeView> viewsToScroll = new ArrayList<CommunicativeView>(views.length);

        // A null ignoreView takes the else branch, so the master and all views are scrolled.
        if (ignoreView == scrollView) {
            viewsToScroll.addAll(Arrays.asList(views));
        } else {
            // master view plus every communicative view except the one that scrolled
            viewsToScroll.add(scrollView);

            for (CommunicativeView view : views) {
                if (view != ignoreView) {
                    viewsToScroll.add(view);
                }
            }
        }

        return viewsToScroll;
    }


    private class OffsetTask implements Runnable {

        private CommunicativeView view;
        private int offset;

        OffsetTask(CommunicativeView view, int offset) {
            this.view = view;
            this.offset = offset;

            // Detaching the callback until the posted scrollTo has run stops that programmatic
            // scroll from reporting back and moving the source view again.
            view.setCallback(null);
            view.post(this);
        }

        public void run() {
            view.scrollTo(offset, 0);
            view.setCallback(CommunicativeScrollHelper.this);
        }
    }

    private class InitialScrollViewTask implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * The -1 sentinels make the first layout always count as a size change.
         */
        private int  lastScrollWidth = -1;
        private int  lastContentWidth = -1;
        private long lastEventTime = -1;

        private InitialScrollViewTask() {
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        public void onGlobalLayout() {
            int scrollWidth = scrollView.getWidth();
            int contentWidth = getMaxContentSize();
            long currentTime = Calendar.getInstance().getTimeInMillis();

            // A new size is applied when either width differs from the last seen. Any other
            // layout counts toward removing the listener.
            if (scrollWidth != lastScrollWidth || contentWidth != lastContentWidth) {
                lastScrollWidth = scrollWidth;
                lastContentWidth = contentWidth;

                // Unmeasured sizes (0 or -1) are still recorded, so a later real size counts as a
                // change and gets applied.
                if (scrollWidth > 0 && contentWidth > 0) {
                    setWidth(scrollWidth, contentWidth);
                }

            } else {
                if (canRemoveListener(currentTime)) {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                } else {
                    // Removal needs two unchanged layouts more than EVENT_WAIT_TIME apart: layouts
                    // at t=0 and t=2500 remove the listener, while one at t=1500 just resets the
                    // timer.
                    lastEventTime = currentTime;
                }
            }   
        }

        private boolean canRemoveListener(long currentTime) {
            return (lastScrollWidth > 0 && lastContentWidth > 0 && lastEventTime > 0 && (currentTime - lastEventTime) > EVENT_WAIT_TIME);
        }

        private int getMaxContentSize() {
            int maxSize = -1;

            for (CommunicativeView view : views) {
                int size = view.getScrollLayoutWidth();
                // A single unmeasured view yields -1 for the whole set, which holds off setWidth
                // until every view has a width.
                if (size <= 0) {
                    maxSize = -1;
                    break;

                } else if (size > maxSize) {
                    maxSize = size;
                }
            }

            return maxSize;
        }

        private void setWidth(int scrollWidth, int contentWidth) {
            float percent = (float) scrollWidth / (float) contentWidth;
            // For example, a viewport of 400 over content of 1600 gives 0.25 × 400 = 100 pixels of
            // bar.
            int barWidth = Math.round(percent * scrollWidth);

            scrollView.setBarWidth(barWidth);
            setScrollPosition(null, scrollToEnd ? 1.0f : 0.0f);
        }
    }
}
