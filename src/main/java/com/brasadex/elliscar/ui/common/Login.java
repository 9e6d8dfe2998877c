/*
 * Login choices passed to login(Login, LoginCallback); FACEBOOK_PUBLISH_ACTION is requested before
 * Facebook sharing.
 */
package com.brasadex.elliscar.ui.common;

public enum Login {
  FACEBOOK_READ_PROFILE, FACEBOOK_PUBLISH_ACTION, GOOGLE, XEE
}
