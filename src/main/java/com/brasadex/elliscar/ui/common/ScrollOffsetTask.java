/*
 * Scrolls a view horizontally to scrollX when its posted runnable runs. It reports false to the
 * callback at construction and true after scrolling, so constructing it is all a caller does.
 */
package com.brasadex.elliscar.ui.common;

import android.view.View;

public class ScrollOffsetTask implements Runnable {

  private int scrollX;
  private View view;
  private Callback callback;

  public ScrollOffsetTask(View view, int scrollX, Callback callback) {
    this.view = view;
    this.scrollX = scrollX;
    this.callback = callback;
    this.callback.onScrollReady(view, false);
    view.post(this);
  }

  @Override public void run() {
    view.scrollTo(scrollX, 0);
    callback.onScrollReady(view, true);
  }

  public interface Callback {
    void onScrollReady(View view, boolean isReady);
  }
}
