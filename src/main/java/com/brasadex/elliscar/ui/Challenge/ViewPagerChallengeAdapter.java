/*
 * Supplies challenge pages from an array of fully qualified fragment class names.
 * setFragmentClasses must be called before the pager asks for a count, or getCount has no array to
 * read. getItem creates a new fragment per request by reflection; on failure it records the
 * exception to Crashlytics, logs it and returns null. Every page has the title "Tab".
 */
package com.brasadex.elliscar.ui.Challenge;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.common.LogUtils;

public class ViewPagerChallengeAdapter extends BaseViewPagerChallengeAdapter {

  private final String TAG = getClass().getSimpleName();

  private String[] fragmentClasses;

  public ViewPagerChallengeAdapter(FragmentManager fm, Context context) {
    super(fm, context);
  }

  public void setFragmentClasses(String[] fragmentClasses) {
    this.fragmentClasses = fragmentClasses;
  }

  @Override
  public int getCount() {
    return fragmentClasses.length;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment = null;
    try {
      // Class.newInstance needs an accessible no-argument constructor, which the challenge
      // fragments declare.
      fragment = (Fragment) Class.forName(fragmentClasses[position]).newInstance();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      LogUtils.LOGE(TAG, e.toString());
    }

    return fragment;
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(int position) {
    return "Tab";
  }
}
