/*
 * Builds a custom action bar on a Toolbar with a logo, a drawer button and an experience counter
 * taken from the "local_user_experience" preference. It also swaps fragments into a content
 * container, drives an optional swipe-refresh indicator and queues Facebook photo shares.
 * onPostCreate runs initActionBar, whose setCustomToolBarLayout fills the xp, xpView and
 * masterCoin fields that setXpVal and the coin animations use. A share either starts at once or
 * waits in shareQueue; each login or share success advances the queue by one item, and any cancel
 * or error empties it.
 */
package com.brasadex.elliscar.ui.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.devicesAdapter.VehicleFragment;
import com.brasadex.elliscar.model.FacebookShareContent;
import com.brasadex.elliscar.model.preferences.ISettingsModel;
import com.brasadex.elliscar.model.preferences.SettingsModelImpl;
import com.brasadex.elliscar.ui.Experience.ExperienceFragment;
import com.brasadex.elliscar.ui.emergency.TypeKit;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.main.fragments.RealTime.CameraModeFragment;
import com.brasadex.elliscar.ui.view.CompanyTextView;
import com.brasadex.elliscar.utils.CompressedImageTask;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Random;

import static com.brasadex.elliscar.common.LogUtils.LOGD;
import static com.brasadex.elliscar.common.LogUtils.LOGE;

public abstract class CustomToolbarActivity extends UserActivity implements View.OnClickListener,
    FacebookCallback<LoginResult> {

  private static final String COINS = "COINS_ToolbarActivity";
  public static final String TAG = "CustomToolbarActivity";

  private FacebookShareContent currentShareContent;
  /**
   * Holds shares waiting for a login or for the app. It is null until onPostCreate, so
   * addSharingContent must come after that.
   */
  private Queue<FacebookShareContent> shareQueue;

  /**
   * setToolBar finds the toolbar by getToolBarId(), so the content view holding it must be set
   * before this runs.
   */
  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    initActionBar();
    shareQueue = new ArrayDeque<>();
  }

  private void initActionBar() {
    // "" is the default given here. setCustomToolBarLayout shows this value unformatted when its
    // own lookup, which uses a null default, returns null.
    currentXp = SharedPreferencesUtils.getStringPrefs("local_user_experience", "");
    LOGD(COINS, "SP currentXp = " + currentXp);
    setToolBar();
    setCustomToolBarLayout();
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = this.getWindow();
      window.setStatusBarColor(ContextCompat.getColor(CustomToolbarActivity.this, R.color.statusBarBackground));
    }
  }

  private void setToolBar() {
    Toolbar toolbar = findViewById(getToolBarId());
    toolbar.setContentInsetsAbsolute(0, 0);
    // Set once: a new action bar on the same toolbar would add each custom view beside the last.
    if (getSupportActionBar() == null) {
      setSupportActionBar(toolbar);
    }
  }

  /**
   * Null until setCustomToolBarLayout runs with an action bar present, then rebound each time that
   * method inflates a new view.
   */
  private TextView xp;
  private ImageView masterCoin;
  private LinearLayout xpView;
  private SwipeRefreshLayout swipeRefreshLayout;
  private boolean fromNotification = false;
  private String currentXp = "x";

  /**
   * When the toolbar is set up, updates the xp TextView in its shown custom view. Otherwise
   * inflates a new layout without attaching it and points xp at its TextView. val must parse as
   * an int (see spaceK).
   */
  public void setXpVal(String val) {
    LOGD(COINS, "CAUTION setXpVal used !");
    // xp is looked up again in the custom view now shown, so the text lands on the view that is on
    // screen.
    if (xp != null) {
      View view = getSupportActionBar().getCustomView();
      xp = (TextView) view.findViewById(R.id.xp_textView);
      xp.setText(spaceK(val));
      currentXp = val;
      LOGD(COINS,
          "xp.setText to spaceK(val) = " + spaceK(val) + " currentXp " + currentXp + " xp.getText(): " + xp.getText().toString()
              + " xp.getVisibility(): " + (xp.getVisibility() == TextView.VISIBLE));
    } else {
      View view = LayoutInflater.from(this).inflate(getCustomToolBarLayoutId(),
          findViewById(getToolBarId()), false);
      xp = (TextView) view.findViewById(R.id.xp_textView);
      xp.setText(spaceK(val));
      currentXp = val;
      LOGD(COINS,
          "xp.setText to spaceK(val) = " + spaceK(val) + " currentXp " + currentXp + " xp.getText(): " + xp.getText().toString()
              + " xp.getVisibility(): " + (xp.getVisibility() == TextView.VISIBLE));
      LOGD(COINS, currentXp);
    }
  }

  /**
   * Does nothing unless setToolBar has installed a support action bar. Each call inflates a fresh
   * custom view that fills the bar and rebinds xp, xpView and masterCoin to it, so repeated calls
   * from hideShowActionbar replace the earlier view.
   */
  public void setCustomToolBarLayout() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Without this flag the custom view set below is not displayed.
      actionBar.setDisplayShowCustomEnabled(true);

      View view = LayoutInflater.from(this)
          .inflate(getCustomToolBarLayoutId(), findViewById(getToolBarId()), false);

      ImageView imageView = view.findViewById(R.id.applicationLogo);
      new CompressedImageTask(imageView, R.drawable.action_bar_logo);
      ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      actionBar.setCustomView(view, layoutParams);

      xpView = view.findViewById(R.id.xp_view);
      ImageView drawerButton = view.findViewById(getDrawerId());
      // Clicks reach onClick, which acts only when the view id equals getDrawerId(), the same id
      // used for this lookup.
      drawerButton.setOnClickListener(this);
      drawerButton.setImageResource(getDrawerIconId());
      masterCoin = view.findViewById(R.id.master_coin);
      xp = view.findViewById(R.id.xp_textView);

      CompanyTextView experienceLabel = view.findViewById(R.id.experience);

      xp.setTypeface(new TypeKit(this).Michroma());
      experienceLabel.setTypeface(new TypeKit(this).Michroma());

      // A stored value goes through spaceK and must parse as an int, so "12500" shows as "12 500".
      // With nothing stored, currentXp is shown unformatted.
      String val = SharedPreferencesUtils.getStringPrefs("local_user_experience", null);
      if (val != null) {
        xp.setText(spaceK(val));
        LOGD(COINS,
            "val was not null before so xp.setText to spaceK(val) = " + spaceK(val));
      } else {
        xp.setText(currentXp);
        LOGD(COINS,
            "xp.setText TO current = " + currentXp + " TextView: " + xp.getText().toString() + " VISIBLE: "
                + (xp.getVisibility() == TextView.VISIBLE));
      }

      xpView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          setFragment(new ExperienceFragment());
          // The random suffix runs from 1 to 10000, e.g. "Experience4821".
          SharedPreferencesUtils.updateStringPrefs("page_title", "Experience" + randomInt());
        }
      });
    }
  }

  /**
   * With false, hides both the support and the framework action bar, retrying once after 1000 ms
   * for each bar not yet available; the retry uses a Handler on the calling thread, which must
   * have a Looper. With true, rebuilds the custom view through initActionBar, re-reading the
   * stored experience, then shows both bars, calling initActionBar again for each bar that is
   * missing.
   */
  public void hideShowActionbar(boolean actionbarState) {
    LOGD(TAG, "Action Bar " + actionbarState);
    if (!actionbarState) {
      ActionBar bar = getSupportActionBar();
      if (bar != null) {
        bar.hide();
        bar.hide();
        LOGD(TAG, "Action Bar hide");
      } else {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            ActionBar sBar = getSupportActionBar();
            if (sBar != null) {
              sBar.hide();
              sBar.hide();
              LOGD(TAG, "Action Bar hide");
            }
          }
        }, 1 * 1000);
      }

      android.app.ActionBar aBar = getActionBar();
      if (aBar != null) {
        aBar.hide();
        LOGD(TAG, "Action Bar hide");
      } else {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            android.app.ActionBar saBar = getActionBar();
            if (saBar != null) {
              saBar.hide();
              LOGD(TAG, "Action Bar hide");
            }
          }
        }, 1 * 1000);
      }
    } else {
      initActionBar();
      ActionBar bar = getSupportActionBar();
      if (bar != null) {
        bar.show();
      } else {
        initActionBar();
        LOGD(TAG, "Action Bar init");
      }

      android.app.ActionBar aBar = getActionBar();
      if (aBar != null) {
        aBar.show();
      } else {
        initActionBar();
        LOGD(TAG, "Action Bar init");
      }
    }
  }

  /**
   * Needs the custom view built, since xpView, xp and masterCoin are used. val is an increment:
   * after millis - 300 ms the text counts from prevVal to prevVal + val over 700 ms while the coin
   * shows its light image enlarged 1.7x, and then the coin is reset. Example: millis 1000, prevVal
   * 1200, val 50 counts "1 200" to "1 250" from 700 ms to 1400 ms. Handler treats a negative delay
   * as zero.
   */
  public void animateMasterCoin(final int prevVal, final int val, final int millis) {
    xpView.setVisibility(View.VISIBLE);
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      public void run() {
        LOGD(COINS, "animateMasterCoin Count: " + prevVal + " " + (prevVal + val));
        ValueAnimator valueAnimator = new ValueAnimator();
        // Integer endpoints make the animated values Integers, so each frame's text parses in
        // spaceK.
        valueAnimator.setObjectValues(prevVal, prevVal + val);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override public void onAnimationUpdate(ValueAnimator animation) {
            xp.setText(spaceK(String.valueOf(animation.getAnimatedValue())));
            currentXp = spaceK(String.valueOf(animation.getAnimatedValue()));
          }
        });
        valueAnimator.setDuration(MASTERCOIN_COUNT_ANIM_DURATION);
        valueAnimator.start();

        masterCoin.setBackgroundDrawable(getResources().getDrawable(R.drawable.coin_light));
        masterCoin.setScaleX(1.7f);
        masterCoin.setScaleY(1.7f);
      }
    }, millis - 300);

    // Scheduled at the same offset plus the count duration, so the reset comes as the count ends.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        masterCoin.setBackgroundDrawable(getResources().getDrawable(R.drawable.coin));
        masterCoin.setScaleX(1.0f);
        masterCoin.setScaleY(1.0f);
      }
    }, (millis - 300) + MASTERCOIN_COUNT_ANIM_DURATION);
  }

  /**
   * Parses an int and groups its thousands, e.g. "1234567" gives "1,234,567" and then "1 234 567".
   * Null or non-numeric input throws NumberFormatException. The grouping mark follows the default
   * locale, so the replace only has an effect where that mark is a comma.
   */
  private String spaceK(String prevVal) {
    DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
    String formatted = decimalFormat.format(Integer.valueOf(prevVal));

    return formatted.replace(",", " ");
  }

  /**
   * Subclasses override these id getters to use their own drawer icon, layout, drawer button,
   * toolbar or container.
   */
  public int getDrawerIconId() {
    return R.drawable.right_arrow;
  }

  public int getCustomToolBarLayoutId() {
    return R.layout.custom_actionbar;
  }

  public int getDrawerId() {
    return R.id.drawerButton;
  }

  public int getToolBarId() {
    return R.id.myAvivaToolbar;
  }

  public int getFragmentContainerId() {
    return R.id.activity_content_container;
  }

  /**
   * Times are in milliseconds; sizes are scale factors.
   */
  long MASTERCOIN_SCALE_DOWN_FINAL_DELAY = 2000;
  long MASTERCOIN_COUNT_ANIM_DURATION = 700;
  long MASTERCOIN_SCALE_DOWN_DURATION = 300;
  float MASTERCOIN_ORIGINAL_SIZE = 1.0f;
  float MASTERCOIN_SIZE = 1.0f;

  /**
   * After 2000 ms, scales the xp counter view (not the coin) from its current scale back to 1.0 on
   * both axes together over 300 ms.
   */
  public void scaleDownFinalMasterCoin() {
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(xp, "scaleX", MASTERCOIN_ORIGINAL_SIZE);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(xp, "scaleY", MASTERCOIN_ORIGINAL_SIZE);
        scaleDownX.setDuration(MASTERCOIN_SCALE_DOWN_DURATION);
        scaleDownY.setDuration(MASTERCOIN_SCALE_DOWN_DURATION);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleDownX, scaleDownY);
        scaleDown.start();

        MASTERCOIN_SIZE = MASTERCOIN_ORIGINAL_SIZE;
      }
    }, MASTERCOIN_SCALE_DOWN_FINAL_DELAY);
  }

  /**
   * getY is the coin's top in pixels relative to its parent, including its translation. Returns 0
   * before the toolbar is built.
   */
  public float getMasterCoinY() {
    if (masterCoin != null) {
      LOGD("animY", masterCoin.getY() + "");
      return masterCoin.getY() + 100;
    }

    return 0;
  }

  /**
   * The refresh layout is optional. It starts with no listener, so pulling stays off until
   * setSwipeRefreshLayoutListener receives a non-null one.
   */
  public void setSwipeRefreshLayout() {
    swipeRefreshLayout = findViewById(R.id.progress_indicator);
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setColorSchemeResources(R.color.graph);
    }

    setSwipeRefreshLayoutListener(null);
  }

  public void setFromNotification(boolean fromNotification) {
    this.fromNotification = fromNotification;
  }

  public void setSwipeRefreshLayoutListener(SwipeRefreshLayout.OnRefreshListener listener) {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setOnRefreshListener(listener);
      swipeRefreshLayout.setEnabled(listener != null);
    }
  }

  public void setProgress(boolean setProgress) {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(setProgress);
    }
  }

  @Override public void onClick(View v) {
    if (v.getId() == getDrawerId()) {
      onDrawerClick();
    }
  }

  /**
   * With more than one back stack entry, pops one. With one or none, leaves the screen: it goes
   * home when the go-home-from-trip setting is on and finishes otherwise, then clears that
   * setting. Example: with 2 entries a tap pops to 1, and the next tap leaves.
   */
  public void onDrawerClick() {
    FragmentManager fm = getSupportFragmentManager();
    if (fm.getBackStackEntryCount() > 1) {
      fm.popBackStack();
    } else {
      ISettingsModel settingsModel = new SettingsModelImpl(getBaseContext());
      if (settingsModel.getGoHomeFromTrip()) {
        startActivity(redirectHomeIntent(this));
      } else {
        finish();
      }
      settingsModel.setGoHomeFromTrip(false);
    }
  }

  /**
   * Instantiates the class by reflection through its no-arg constructor. Any failure, such as an
   * unknown name or a class that is not a Fragment, is sent to Crashlytics and logged, and null is
   * returned.
   */
  public Fragment getFragment(String className) {
    Fragment fragment = null;
    try {
      fragment = (Fragment) Class.forName(className).newInstance();
      return fragment;
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      LOGE(TAG, e.toString());
    }

    return fragment;
  }

  public boolean isFragmentAttached(String canonicalClassName) {
    Fragment f = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    return (f != null && f.getClass().getCanonicalName().equals(canonicalClassName));
  }

  public void showCameraModeFrag() {
    setFragment(new CameraModeFragment());
  }

  private int randomInt() {
    Random rand = new Random();

    return rand.nextInt((10000 - 1) + 1) + 1;
  }

  public void closeGalleryFrag() {
    LOGD("GESTURE", "CLOSE GALLERY");
  }

  /**
   * Replaces the container's fragment, tagged with its simple class name, without adding a back
   * stack entry. commitAllowingStateLoss does not throw after state is saved, though the change
   * can be lost on restore.
   */
  public void setFragment(BaseMainFragment fragment) {
    String tag = fragment.getClass().getSimpleName();
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    Bundle bundle = new Bundle();
    if (fromNotification) {
      bundle.putBoolean("data_bundle_key", true);
      fragment.setArguments(bundle);
    }

    fragmentTransaction.replace(getFragmentContainerId(), fragment, tag);
    fragmentTransaction.commitAllowingStateLoss();

  }

  public void setFragmentAnimated(BaseMainFragment fragment) {
    String tag = fragment.getClass().getSimpleName();
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    Bundle bundle = new Bundle();
    if (fromNotification) {
      bundle.putBoolean("data_bundle_key", true);
      fragment.setArguments(bundle);
    }

    // The same slide-up and slide-down pair serves enter, exit, pop enter and pop exit.
    fragmentTransaction.setCustomAnimations(R.anim.frament_slide_in_up, R.anim.fragment_slide_out_down,
        R.anim.frament_slide_in_up, R.anim.fragment_slide_out_down);

    fragmentTransaction.replace(getFragmentContainerId(), fragment, tag);
    fragmentTransaction.commitAllowingStateLoss();

  }

  /**
   * Always shows a VehicleFragment; whereIsMyCar reaches its arguments only when fromNotification
   * is true.
   */
  public void setFragment(boolean whereIsMyCar) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    Bundle bundle;
    Fragment fragment = new VehicleFragment();

    if (fromNotification) {
      bundle = new Bundle();
      bundle.putBoolean("data_bundle_key", true);
      bundle.putBoolean("where_is_my_car", whereIsMyCar);
      fragment.setArguments(bundle);
    }

    fragmentTransaction.replace(getFragmentContainerId(), fragment, "VehicleFragment");
    fragmentTransaction.commitAllowingStateLoss();
  }

  /**
   * Starts at most one queued share; the next one waits for that share's success.
   */
  private void shareNextIfNeed() {
    if (!shareQueue.isEmpty()) {
      FacebookShareContent content = shareQueue.poll();
      share(content);
    }
  }

  /**
   * With a token and the app installed, the content is shared at once, ahead of anything queued.
   * With a token but no app, it is queued and the app is requested. With no token, it is queued
   * and a publish login is started.
   */
  public void addSharingContent(FacebookShareContent content) {
    if (AccessToken.getCurrentAccessToken() != null) {
      if (isFacebookInstalled()) {
        share(content);

      } else {
        shareQueue.add(content);
        requestFacebookApp();
      }
    } else {
      shareQueue.add(content);
      login(Login.FACEBOOK_PUBLISH_ACTION, null);
    }
  }

  /**
   * Each call builds a new automatic-mode ShareDialog with a fresh FacebookShareCallback
   * registered on the inherited callback manager. It posts the content's bitmap as a
   * user-generated photo with its caption.
   */
  private void share(FacebookShareContent content) {
    currentShareContent = content;

    SharePhoto sharePhoto = new SharePhoto.Builder().setUserGenerated(true).setBitmap(content.getImage()).setCaption(content.getContentDescription())
        .build();
    SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();

    ShareDialog shareDialog = new ShareDialog(this);
    shareDialog.registerCallback(getCallbackManager(), new FacebookShareCallback());
    shareDialog.show(sharePhotoContent, ShareDialog.Mode.AUTOMATIC);
  }

  /**
   * A login success starts only the first queued share.
   */
  @Override public void onSuccess(LoginResult loginResult) {
    shareNextIfNeed();
  }

  /**
   * Drops every pending share; login errors and share cancels or errors also end here.
   */
  @Override public void onCancel() {
    shareQueue.clear();
  }

  @Override public void onError(FacebookException error) {
    onCancel();
  }

  private class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

    @Override public void onSuccess(Sharer.Result result) {
      // The shared bitmap is recycled before the next share starts, so that content's image cannot
      // be used afterwards.
      recycleContent();
      shareNextIfNeed();
    }

    @Override public void onCancel() {
      CustomToolbarActivity.this.onCancel();
    }

    @Override public void onError(FacebookException error) {
      CustomToolbarActivity.this.onCancel();
    }
  }

  private void recycleContent() {
    if (null != currentShareContent) {
      Bitmap image = currentShareContent.getImage();
      if (null != image && !image.isRecycled()) {
        image.recycle();
      }
    }
    currentShareContent = null;
  }
}
