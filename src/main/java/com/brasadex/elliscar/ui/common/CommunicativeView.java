package com.brasadex.elliscar.ui.common;

/**
 * simple interface for a component to be handled as controlling scroll view:
 * monitor system scroll calls and communicate for co-ordinated scrolling
 * 
 */
public interface CommunicativeView {

    public boolean post(Runnable action);
    public void scrollTo(int x, int y);

    /**
     * Used as the scroll range. A value of zero or less means the view is not measured yet.
     */
    public int getScrollLayoutWidth();

    /**
     * A null callback stops scroll notifications.
     */
    public void setCallback(OnScrollChangedCallback callback);


	public void setScrollbarFadingEnabled(boolean b);
}
