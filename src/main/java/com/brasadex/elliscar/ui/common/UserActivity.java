/*
 * Signs the user in with Facebook or Google, then logs in to the backend with the provider's
 * credentials. login() records the type and starts a provider flow. The Facebook path runs through
 * ReadPermissionsFacebookCallback and the Graph reply in onCompleted, and the Google path runs
 * through the sign-in intent and onActivityResult. Each path writes the email, names and provider
 * token into the SessionManager, builds a backend request from them and hands it to addRequest.
 * LoginListener and ErrorResponseErrorListener end every backend call in onLoginSuccess or
 * onLoginError, both of which also log an analytics event.
 */
package com.brasadex.elliscar.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.FacebookLoginRequest;
import com.brasadex.elliscar.api.GoogleLoginRequest;
import com.brasadex.elliscar.common.LogUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Graph callback and Google connection-failure listener, so provider replies come
 * back into this class's methods.
 */
public abstract class UserActivity extends BaseActivity implements
        GraphRequest.GraphJSONObjectCallback, GoogleApiClient.OnConnectionFailedListener {

    private static final String FACEBOOK_REQUEST_FIELDS_TAG = "fields";
    private static final String FACEBOOK_REQUEST_FIELD_ID = "id";
    private static final String FACEBOOK_REQUEST_FIELD_FIRST_NAME = "first_name";
    private static final String FACEBOOK_REQUEST_FIELD_SECOND_NAME = "last_name";
    private static final String FACEBOOK_REQUEST_FIELD_EMAIL = "email";
    /**
     * Must name the same fields as the constants above, since onCompleted reads email, first_name
     * and last_name from a reply limited to these fields.
     */
    private static final String FACEBOOK_REQUEST_FIELDS = "id,first_name,last_name,email";
    private static final String FACEBOOK_PERMISSION_EMAIL = "email";
    private static final String FACEBOOK_PERMISSION_PROFILE = "public_profile";
    private static final String FACEBOOK_PERMISSION_USER_FRIENDS = "user_friends";
    /**
     * Only results carrying this code are read as Google sign-in results in onActivityResult.
     */
    private static final int RC_SIGN_IN = 1;
    /**
     * Key of the credential in a backend reply; when present it overwrites the provider token
     * stored as the session password.
     */
    private static final String AUTH_KEY = "Password";
    private static final String ERROR_KEY = "Error";

    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays null until login() is first called, and loginLog logs nothing while it is null.
     */
    private Login login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built on creation so loginWithGoogle can create the sign-in intent; enableAutoManage
        // ties its connection to this activity's lifecycle.
        this.mGoogleApiClient = getGoogleApiClient();
    }

    @Override
    public void login(Login loginType, LoginCallback callback) {
        setCallback(callback);

        this.login = loginType;
        // A type other than the three tested here is recorded but starts no flow.
        if (loginType == Login.FACEBOOK_READ_PROFILE) {
            loginWithFacebookReadPermissions();
        } else if (loginType == Login.FACEBOOK_PUBLISH_ACTION) {
            loginWithFacebookPublishPermissions();
        } else if(loginType == Login.GOOGLE) {
            loginWithGoogle();
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        loginLog(true);
    }

    @Override
    public void onLoginError(String msg) {
        super.onLoginError(msg);
        loginLog(false);
    }

    /**
     * Just log the result of the login
     */
    private void loginLog(boolean value) {
        if (login != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Login " + value);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }


    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        LogUtils.LOGV(TAG, response.toString());
        try {
            SessionManager session = getSessionManager();
            // The email is used as the session id. A missing field throws JSONException, which is
            // recorded and reported through onLoginError.
            session.setId(object.getString(FACEBOOK_REQUEST_FIELD_EMAIL));
            session.setFirstName(object.getString(FACEBOOK_REQUEST_FIELD_FIRST_NAME));
            session.setLastName(object.getString(FACEBOOK_REQUEST_FIELD_SECOND_NAME));

            // getFacebookLogin reads these fields back from the session, along with the access
            // token saved as the password in ReadPermissionsFacebookCallback, so they must be
            // stored first.
            getFacebookLogin();
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            onLoginError(null);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        onLoginError(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are left to the superclass call above.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A failed or cancelled sign-in, or a missing account, ends here without calling
            // onLoginError.
            if (result.isSuccess()) {
                // Signed in with Google, now log in to the backend with the id token.
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    onStartLogin();

                    getSessionManager().setId(acct.getEmail());
                    // The Google id token is kept as the session password and read back as the
                    // token sent to the backend.
                    getSessionManager().setPassword(acct.getIdToken());
                    getSessionManager().setFirstName(acct.getGivenName());
                    getSessionManager().setLastName(acct.getFamilyName());

                    getGoogleLogin(getSessionManager().getPassword());
                }
            }
        }
    }

    private GoogleApiClient getGoogleApiClient() {
        // Registering this activity as the auto-manage listener routes unresolvable connection
        // errors to onConnectionFailed.
        return new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, getGoogleSignInOptions())
                .build();
    }

    private void loginWithGoogle() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private GoogleSignInOptions getGoogleSignInOptions() {
        // The id token is requested for the server client id from resources, and getGoogleLogin
        // later sends it to the backend.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"),
                        new Scope("https://www.googleapis.com/auth/plus.login"), new Scope("profile"))
                .requestProfile()
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build();
    }

    private void loginWithFacebookReadPermissions() {
        // Asks for email, public profile and friends permissions; a successful result continues in
        // ReadPermissionsFacebookCallback.
        getBaseFacebookLoginManager(new ReadPermissionsFacebookCallback()).logInWithReadPermissions(this, Arrays.asList(FACEBOOK_PERMISSION_EMAIL, FACEBOOK_PERMISSION_PROFILE, FACEBOOK_PERMISSION_USER_FRIENDS));
    }

    private Bundle getFacebookProfileRequestParameters() {
        Bundle parameters = new Bundle();
        parameters.putString(FACEBOOK_REQUEST_FIELDS_TAG, FACEBOOK_REQUEST_FIELDS);

        return parameters;
    }

    /**
     * Sends the session email as the id, the Facebook access token as the token, and the names;
     * Google and Facebook requests share the same listeners.
     */
    private void getFacebookLogin() {
        SessionManager session = getSessionManager();

        FacebookLoginRequest request = new FacebookLoginRequest(new LoginListener(),
                new ErrorResponseErrorListener());

        request.setId(session.getId());
        request.setToken(session.getPassword());
        request.setFirstName(session.getFirstName());
        request.setLastName(session.getLastName());

        addRequest(request);
    }

    /**
     * Only the id token goes to the backend; the email and names stay in the session.
     */
    private void getGoogleLogin(String token) {
        GoogleLoginRequest request = new GoogleLoginRequest(new LoginListener(),
                new ErrorResponseErrorListener());

        request.setToken(token);

        addRequest(request);
    }

    /**
     * Saves the access token before the profile request, because getFacebookLogin later reads it
     * as the session password.
     */
    private class ReadPermissionsFacebookCallback extends FacebookLoginCallback {
        @Override
        public void onSuccess(LoginResult loginResult) {
            onStartLogin();

            getSessionManager().setPassword(loginResult.getAccessToken().getToken());

            profileRequest(loginResult);
        }

        private void profileRequest(LoginResult loginResult) {
            // Passing the activity as the callback makes the profile reply arrive in onCompleted.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), UserActivity.this);
            request.setParameters(getFacebookProfileRequestParameters());
            request.executeAsync();
        }
    }

    /**
     * Network errors are recorded and reported through onLoginError.
     */
    private class ErrorResponseErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            onLoginError(null);
        }
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Turns a backend login reply into success or error; a reply with no error flag under either
     * key counts as success.
     */
    private class LoginListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                boolean isError = false;
                JSONObject jsonData = new JSONObject(response);
                // For {"error": true} the "Error" lookup misses and the lowercase one yields true,
                // so onLoginError is called.
                String err = ERROR_KEY.toLowerCase();
                if (jsonData.has(ERROR_KEY)) {
                    isError = jsonData.getBoolean(ERROR_KEY);
                } else if (jsonData.has(err)) {
                    isError = jsonData.getBoolean(err);
                }

                if (!isError) {
                    // Without a Password key the provider token stays as the session password.
                    if (jsonData.has(AUTH_KEY))
                        getSessionManager().setPassword(jsonData.getString(AUTH_KEY));

                    onLoginSuccess();
                } else {
                    onLoginError(null);
                }
            } catch (Exception ex) {
                // Reached when the body isn't a JSON object or when the flag can't be read as a
                // boolean.
                FirebaseCrashlytics.getInstance().recordException(ex);
                onLoginError(null);
            }
        }
    }
}
