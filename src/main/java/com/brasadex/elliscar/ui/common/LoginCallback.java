/*
 * Receives a login's start, its success, or its failure with a message.
 */
package com.brasadex.elliscar.ui.common;

public interface LoginCallback {
  void onStartLogin();

  void onLoginSuccess();

  void onLoginError(String errorMessage);
}
