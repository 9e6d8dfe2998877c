/*
 * Shows the welcome logo and, on each resume, either starts an automatic login or moves on. With
 * login enabled it calls autoLogin, and when a stored user id and password both exist it first
 * shows a spinner, then a poor-connection view after 5 s and a restart-app dialog after 10 s. A
 * parsed login response waits two seconds, logs an analytics event and calls the activity's
 * onSkip. A login error, or login being disabled, clears the session at once and calls onNext two
 * seconds later. All timers are plain Handler posts that are never cancelled, so each checks
 * getActivity() before touching the screen.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.welcome.PagerActivity;
import com.brasadex.elliscar.utils.CompressedImageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeFragment extends BaseLoginFragment {
    /**
     * Milliseconds, so every countdown started by startCountDown lasts 2 s.
     */
    private static final int ACTION_DELAY = 2_000;
    private FrameLayout poorConn;
    private FrameLayout poorConnLoadingSpinner;

    @Override
    public void onResume() {
        super.onResume();


        // Looked up in the host activity's layout rather than this fragment's view, so they stay
        // on screen after this view goes; onDestroyView hides the spinner.
        poorConn = getBaseActivity().findViewById(R.id.welcome_activity_poor_connection);
        poorConnLoadingSpinner = getBaseActivity().findViewById(R.id.welcome_activity_poor_connection_loading_spinner);

        if (getSession().isUserLoginEnable()) {
            // The spinner and both timers start only when both stored credentials are non-empty,
            // yet autoLogin below runs either way.
            if (!TextUtils.isEmpty(getSession().getUserID()) && !TextUtils.isEmpty(getSession().getPassword())) {
                poorConnLoadingSpinner.setVisibility(View.VISIBLE);
                // Fires after 5000 ms even if the fragment has gone; the null activity check skips
                // it once the fragment is detached.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        poorConn.setVisibility(View.VISIBLE);
                    }
                }, 5000);

                // After 10000 ms offers to restart the app; this dialog appears even if the
                // poor-connection view was never noticed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        final InfoAlertDialog dialog = new InfoAlertDialog(getActivity(), getResources().getString(R.string.restart_app_dialog_title),
                                getResources().getString(R.string.restart_app_dialog_desc), true);
                        dialog.show();
                        dialog.findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getActivity() == null) {
                                    return;
                                }
                                Context mContext = getActivity().getBaseContext();
                                PackageManager mPackageManager = mContext.getPackageManager();
                                // Builds the launch intent for this app's own package; CLEAR_TOP
                                // and NEW_TASK start it fresh, then the current activity finishes.
                                // If no launch intent exists, the dialog is only dismissed.
                                Intent mStartActivity = mPackageManager.getLaunchIntentForPackage(getBaseActivity().getBaseContext().getPackageName());
                                if (mStartActivity != null) {
                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mStartActivity);
                                    getActivity().finish();
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.findViewById(R.id.cancelDialogButtonImage).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getBaseActivity() == null) {
                                    return;
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                }, 10000);
            }
            autoLogin();
        } else {
            // The session is cleared immediately, while NextPageTask runs 2 s later.
            startCountDown(new NextPageTask());
            getSession().clear();
        }
    }

    private class NextPageTask implements Runnable {
        @Override
        public void run() {
            // Resolved when the task runs rather than when it is posted, so a fragment detached
            // during the delay finds no activity and does nothing.
            PagerActivity mPagerActivity = getWelcomeActivity();
            if (mPagerActivity != null) {
                mPagerActivity.onNext();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setMinimumHeight(view.getHeight());
        ImageView mWelcomeImageView = view.findViewById(R.id.logo);
        new CompressedImageTask(mWelcomeImageView, R.drawable.welcome_logo);
    }

    @Override
    public void onLoginError() {
        startCountDown(new NextPageTask());
        getSession().clear();
    }


    private class MainActivityTask implements Runnable {
        @Override
        public void run() {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "Auto login success");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            PagerActivity mPagerActivity = getWelcomeActivity();
            if (mPagerActivity != null) {
                mPagerActivity.onSkip();
            }
        }
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        // The base class parses first; if it throws JSONException, no countdown to the main screen
        // starts.
        super.parseResponse(response);
        startCountDown(new MainActivityTask());
    }

    private void startCountDown(Runnable task) {
        // new Handler() binds to the calling thread's Looper, so the caller's thread must have one
        // or construction throws.
        new Handler().postDelayed(task, ACTION_DELAY);
    }

    @Override
    public int[] getViewIdsForOnClick() {
        // An empty array leaves no views for click handling.
        return new int[0];
    }

    @Override
    protected boolean isScrollViewNeed() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_welcome;
    }

    @Override
    public String getPreviousFragmentName() {
        return null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If the view is destroyed, it mean that the login fail or success, no need to show the spinner
        if (poorConnLoadingSpinner != null) poorConnLoadingSpinner.setVisibility(View.GONE);
    }
}
