/*
 * Abstract tab host for the experience screens. Once the view exists it finds the pager and the
 * tab strip, asks the subclass for an adapter, title ids and icon ids, and wires them together. On
 * destroy it removes the child fragments the subclass marks for removal. Subclasses supply the
 * four abstract hooks and a layout containing both view ids, since findViewById would otherwise
 * return null.
 */
package com.brasadex.elliscar.ui.Experience.Utils;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.adapters.BaseViewPagerAdapter;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

import java.util.List;

public abstract class BaseViewPagerExperienceFragment extends BaseMainFragment {

    private ViewPager viewPager;

    private TabLayout tabLayout;

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pager_experience);
        tabLayout = view.findViewById(R.id.tab_layout_experience);


        BaseViewPagerAdapter adapter = initAdapter();

        viewPager.setAdapter(adapter);

        // Tabs are created here from the adapter's pages, which is why initialTabView is called
        // last, after the adapter is set.
        tabLayout.setupWithViewPager(viewPager);

        adapter.initialTabView(tabLayout, viewPager);
    }

    private BaseViewPagerAdapter initAdapter() {
        BaseViewPagerAdapter adapter = getAdapter();

        adapter.setFragmentTitles(getFragmentsTitleIds());

        adapter.setFragmentImages(getFragmentsIconsIds());

        return adapter;
    }

    @Override
    public void onDestroy() {
        clearFragments();
        super.onDestroy();
    }

    private void clearFragments() {
        FragmentManager fragmentManager = getFragmentManager();
        // Cleanup runs only while the manager is still alive; the fragment list may hold null
        // entries, hence the null check inside the loop.
        if (!fragmentManager.isDestroyed()) {
            List<Fragment> fragments = fragmentManager.getFragments();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment != null && isFragmentMustRemoved(fragment)) {
                    transaction.remove(fragment);
                }

            }
            // Commits allowing state loss because onDestroy can come after the host's state was
            // saved, when a plain commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    public abstract BaseViewPagerAdapter getAdapter();

    public abstract int[] getFragmentsTitleIds();

    public abstract int[] getFragmentsIconsIds();

    public abstract boolean isFragmentMustRemoved(Fragment fragment);

}
