/*
 * Base for screens that pair a ViewPager with a TabLayout. Subclasses supply the adapter, the tab
 * titles and icons, and a test for which fragments to drop. onViewCreated builds the adapter with
 * its titles and icons, attaches it to the pager, and binds the tabs to it. onDestroy removes the
 * fragments the subclass marks from the fragment manager, in one transaction.
 */
package com.brasadex.elliscar.ui.main.fragments.score;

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

public abstract class BaseViewPagerInfoFragment extends BaseMainFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public BaseViewPagerInfoFragment() {
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Called once for each onViewCreated, so a subclass should return a fresh adapter each time.
     */
    public abstract BaseViewPagerAdapter getAdapter();

    public abstract int[] getFragmentsTitleIds();

    public abstract int[] getFragmentsIconsIds();

    public abstract boolean isFragmentMustRemoved(Fragment fragment);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager_info);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_info);
        BaseViewPagerAdapter adapter = initAdapter();
        viewPager.setAdapter(adapter);
        // Binding must follow setAdapter, because the tabs are created from the adapter's pages;
        // initialTabView then adjusts those tabs.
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
        FragmentManager manager = getFragmentManager();

        // Transactions cannot be started on a destroyed manager, so cleanup is skipped then.
        if (manager.isDestroyed()) {
            return;
        }

        List<Fragment> fragmentList = manager.getFragments();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : fragmentList) {
            if (fragment == null) {
                continue;
            }

            if (isFragmentMustRemoved(fragment)) {
                transaction.remove(fragment);
            }
        }
        // Allowing state loss lets the removal commit even if onDestroy runs after the state has
        // been saved.
        transaction.commitAllowingStateLoss();
    }
}
