/*
 * Hosts a two-page view pager with a store page and a rules page. The base class reads the
 * adapter, titles and icons through the overridden getters. The three arrays are parallel, so
 * entry i of each one describes page i, and they must stay the same length. isFragmentMustRemoved
 * lets the base class pick out fragments that belong to these pages by their class name.
 */
package com.brasadex.elliscar.ui.Experience;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.Experience.Utils.BaseViewPagerExperienceFragment;
import com.brasadex.elliscar.ui.main.adapters.BaseViewPagerAdapter;
import com.brasadex.elliscar.ui.main.adapters.ViewPagerAdapter;

public class ExperienceFragment extends BaseViewPagerExperienceFragment {


    private static final String TAG = "ExperienceFragment";

    /**
     * Pages are listed by canonical class name, and the adapter receives these names rather than
     * fragment instances.
     */
    private static final String[] fragmentClasses = {StoreFragment.class.getCanonicalName(), RulesFragment.class.getCanonicalName()};

    private static final int[] fragmentTitles = {R.string.exp_store, R.string.exp_rules};

    private static final int[] fragmentImages = {R.drawable.shopping_cart, R.drawable.ic_info_button};

    @Override
    public BaseViewPagerAdapter getAdapter() {
        ViewPagerAdapter vp = new ViewPagerAdapter(getFragmentManager(), getContext());
        vp.setFragmentClasses(fragmentClasses);
        return vp;
    }

    @Override
    public int[] getFragmentsTitleIds() {
        return fragmentTitles;
    }

    @Override
    public int[] getFragmentsIconsIds() {
        return fragmentImages;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_experience, container, false);
    }

    @Override
    public boolean isFragmentMustRemoved(Fragment fragment) {
        // The match is exact: a subclass of a page class has a different name and returns false.
        // An anonymous class has a null canonical name, so equals also returns false.
        String canonicalName = fragment.getClass().getCanonicalName();
        for(String s : fragmentClasses) {
            if(s.equals(canonicalName))
                return true;
        }
        return false;
    }




}
