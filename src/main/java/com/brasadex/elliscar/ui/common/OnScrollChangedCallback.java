/*
 * Receives a CommunicativeView together with its current scroll offset.
 */
package com.brasadex.elliscar.ui.common;

public interface OnScrollChangedCallback {
  void onScrollChanged(CommunicativeView communicativePersistentView, int currScroll);
}
