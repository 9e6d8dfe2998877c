/*
 * Builds pager pages from fully qualified fragment class names set through setFragmentClasses,
 * creating a new instance by reflection each time a page is requested. If instantiation fails, the
 * exception is recorded to Crashlytics and logged, and the page is null.
 */
package com.brasadex.elliscar.ui.main.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.common.LogUtils;

public class ViewPagerAdapter extends BaseViewPagerAdapter {

    private String[] classes;

    public ViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    public void setFragmentClasses(String[] classes) {
        this.classes = classes;
    }

    @Override
    public int getCount() {
        // setFragmentClasses must be called before the pager asks for a count.
        return classes.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            // The named class needs a public no-argument constructor; an abstract class, for
            // example, makes newInstance throw.
            fragment = (Fragment) Class.forName(classes[position]).newInstance();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGE(getClass().getSimpleName(), e.toString());
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Tab";
    }
}
