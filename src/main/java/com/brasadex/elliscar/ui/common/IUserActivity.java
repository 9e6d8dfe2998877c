/*
 * Declares two login entry points: credentials answering through Volley listeners, or a Login
 * choice answering through a LoginCallback.
 */
package com.brasadex.elliscar.ui.common;

import com.android.volley.Response;

public interface IUserActivity {
  void login(String login, String password, Response.Listener<String> response,
      Response.ErrorListener error);

  void login(Login login, LoginCallback callback);
}
