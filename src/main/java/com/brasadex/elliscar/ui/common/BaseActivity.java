/*
 * Base class for the app's activities. onCreate creates one SessionManager, one Facebook
 * CallbackManager and one FirebaseAnalytics instance, and the class adds shared helpers for login,
 * Volley requests, dialogs and the keyboard. Facebook login starts in login or
 * loginWithFacebookPublishPermissions. The SDK result returns through onActivityResult into the
 * CallbackManager, then FacebookLoginCallback calls onLoginSuccess or onLoginError, which hand it
 * once to the stored LoginCallback and then drop it. The inner ErrorListener and ResponseListener
 * bind Volley results to this activity: errors go to a toast or showError, and parsed JSON goes to
 * the overridable parseResponse.
 */
package com.brasadex.elliscar.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.LoginRequest;
import com.brasadex.elliscar.api.common.BaseResponseListener;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.welcome.WelcomeActivity;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements IUserActivity, LoginCallback {

    /**
     * Holds the runtime subclass name, so log lines and queued requests are tagged with the
     * concrete activity rather than BaseActivity.
     */
    public final String TAG = this.getClass().getSimpleName();
    private final static String FACEBOOK_PERMISSION_ACTION = "publish_actions";
    private final static String FACEBOOK_PERMISSION_USER_FRIENDS = "user_friends";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Null until onCreate runs, so the login helpers and onActivityResult depend on onCreate
     * having finished.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the pending receiver of a login outcome. onLoginSuccess and onLoginError clear it
     * after one call, so each outcome is delivered at most once.
     */
    private LoginCallback callback;
    private SessionManager sessionManager;
    protected FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Once the caller starts this intent, CLEAR_TOP together with CLEAR_TASK leaves MainActivity
     * as the only activity in its task. This method only builds the intent and does not start it.
     */
    public Intent redirectHomeIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Uses commit, so the replacement is scheduled rather than run at once, and it throws if
     * called after the activity state has been saved.
     */
    public void supportReplaceFragment(int container, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(container, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public LoginCallback getCallback() {
        return callback;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the callback is stored before Facebook login begins, so the outcome reaches it later
     * through onLoginSuccess or onLoginError.
     */
    public void login(Login login, LoginCallback callback) {
        LogUtils.LOGD("loginn", "1");
        this.callback = callback;
        loginWithFacebookPublishPermissions();
    }


    /**
     * Email-and-password login goes through a Volley request instead. The caller's listeners
     * receive the server reply, and the stored LoginCallback plays no part.
     */
    public void login(String email, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        LoginRequest request = new LoginRequest(listener, errorListener);
        request.setUser(email, password);
        addRequest(request);
    }

    /**
     * Asks only for the user_friends read permission. The result arrives later through
     * onActivityResult and FacebookLoginCallback.
     */
    public void loginWithFacebookPublishPermissions() {
        LoginManager manager = getBaseFacebookLoginManager(new FacebookLoginCallback());
        manager.logInWithReadPermissions(this, Arrays.asList(new String[]{FACEBOOK_PERMISSION_USER_FRIENDS}));

    }

    /**
     * Registers the given callback on the shared LoginManager singleton against this activity's
     * CallbackManager, then returns that manager.
     */
    public LoginManager getBaseFacebookLoginManager(FacebookCallback<LoginResult> callback) {
        LoginManager manager = LoginManager.getInstance();
        manager.registerCallback(callbackManager, callback);
        return manager;
    }

    /**
     * Maps the three Facebook outcomes to this activity's callbacks. Cancel and error both pass a
     * null message, so the receiver cannot tell them apart by the message.
     */
    class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            onLoginSuccess();
        }

        @Override
        public void onCancel() {
            onLoginError(null);
        }

        @Override
        public void onError(FacebookException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            onLoginError(null);
        }
    }

    /**
     * Hands InfoAlertDialog a Runnable that opens the store listing for the Facebook app package.
     */
    public void requestFacebookApp() {
        new InfoAlertDialog(this,
                getString(R.string.request_facebook_app_title),
                getString(R.string.request_facebook_app_message),
                new OpenFacebookAppInGooglePlay());
    }

    private class OpenFacebookAppInGooglePlay implements Runnable {

        @Override
        public void run() {
            openGooglePlay(FACEBOOK_PACKAGE);
        }
    }


    /**
     * Does nothing when no callback is pending. Otherwise it notifies the callback and clears it,
     * so a later duplicate result is ignored.
     */
    public void onLoginSuccess() {
        if (callback != null) {
            callback.onLoginSuccess();
            callback = null;
        }
    }

    public void onLoginError(String errorMessage) {
        if (callback != null) {
            callback.onLoginError(errorMessage);
            callback = null;
        }
    }

    /**
     * Unlike success and error, this keeps the callback, because the login outcome still has to
     * reach it.
     */
    public void onStartLogin() {
        if (callback != null) {
            callback.onStartLogin();
            LogUtils.LOGD("loginn", "1");
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Add a new request (a request to a specific API).
     */
    public <T> void addRequest(Request<T> request) {
        LogUtils.LOGV(TAG, "The request sent is: " + request);
        App.getInstance().getVolleyProvider().addRequest(request, TAG);
    }

    /**
     * Add a new request (a request to a specific API).
     */
    public static void addRequestStatic(Request request) {
        // The static variant tags every request with the fixed name "BaseActivity" instead of a
        // subclass name, for callers that have no activity instance.
        App.getInstance().getVolleyProvider().addRequest(request, "BaseActivity");
    }

    /**
     * The market: scheme opens the Play Store app. When no app can handle it, the failure is
     * recorded to Crashlytics and the same listing opens as a web page instead.
     */
    public void openGooglePlay(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            FirebaseCrashlytics.getInstance().recordException(anfe);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * A package that is not installed throws NameNotFoundException, which is recorded and turned
     * into false.
     */
    public boolean isFacebookInstalled() {
        PackageManager pm = getPackageManager();

        try {
            return pm.getApplicationInfo(FACEBOOK_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the CallbackManager lets the Facebook SDK deliver its login result to
        // FacebookLoginCallback. Without this line, those callbacks never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the keyboard only when some view has focus. With no focused view there is no window
     * token, and nothing happens.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns a dialog that is not yet shown. It has no title, cannot be cancelled, sits on a
     * transparent window, and spins the loading image if the layout contains one. The caller must
     * show it and dismiss it.
     */
    public Dialog getProgressDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);

        ImageView image = customView.findViewById(R.id.loadingImage);
        if (image != null) {
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            image.startAnimation(rotation);
        }

        dialog.setContentView(customView);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    public SessionManager getSession() {
        if (this instanceof BaseActivity) {
            return getSessionManager();
        } else {
            return new SessionManager(App.getContext());
        }
    }

    public static SessionManager getSessionStatic() {
        Context activity = App.getContext();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity)activity).getSessionManager();
        } else {
            return new SessionManager(App.getContext());
        }
    }

    /**
     * Volley error handler for this activity. It logs the error, stops if the app context is gone,
     * and shows a long toast for any error whose cause is not a connection or unknown-host
     * failure. Those two network failures are only logged here, and a null message becomes "Error
     * !".
     */
    public class ErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.LOGE(TAG, "ErrorListener = " + error);
            LogUtils.LOGE(TAG, "Log- Error: " + error.getMessage());

            if (App.getContext() == null)
                return;

            if (!(error.getCause() instanceof ConnectException) && !(error.getCause() instanceof UnknownHostException)) {
                String message = error.getMessage();
                Toast.makeText(getApplicationContext(), message != null ? message : "Error !", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Connects BaseResponseListener's shared handling to this activity. The activity has no
     * loading indicator to stop, so stopLoading is empty.
     */
    public class ResponseListener extends BaseResponseListener<String> {

        @Override
        public boolean isActive() {
            return App.getContext() != null;
        }

        @Override
        public void stopLoading() {
        }

        @Override
        public void onError(String error) {
            BaseActivity.this.showError(error);
        }

        @Override
        public void logout() {
            // Logout runs in this order: clear the session, ask the beacon service to leave
            // foreground mode if it is running, open the welcome screen, and finish this activity.
            getSessionManager().clear();
            if (BaseBeaconService.isMyBeaconServiceRunning(BaseActivity.this)) {
                BaseBeaconService.sendIntentToBeaconService(BaseActivity.this, "tddc.ellis_car.action.stopforground", TAG);
            }
            WelcomeActivity.startActivityFromLogin(BaseActivity.this);
            finish();
        }

        @Override
        public void parseResponse(JSONObject response) throws JSONException {
            BaseActivity.this.parseResponse(response);
        }
    }

    /**
     * Empty hook called by ResponseListener. Subclasses override it to read their JSON replies.
     */
    public void parseResponse(JSONObject response) throws JSONException {
    }

    public void showError(String error) {
        // Messages containing "Code =" are only logged. Any other message is given to an
        // InfoAlertDialog on this activity.
        if (error.contains("Code =")) {
            LogUtils.LOGV(TAG,"Error... " + error);
        } else {
            InfoAlertDialog alertDialog = new InfoAlertDialog(this, "", error);
        }
    }
}
