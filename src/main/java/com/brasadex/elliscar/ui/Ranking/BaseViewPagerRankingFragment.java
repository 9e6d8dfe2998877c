/*
 * Abstract base for a ranking screen built from a ViewPager with linked tabs. Subclasses supply
 * the adapter, the tab title and icon resource ids, and a test for which fragments to drop.
 * onViewCreated connects the pager, tabs and adapter, and onDestroy removes the flagged fragments
 * from the fragment manager.
 */
package com.brasadex.elliscar.ui.Ranking;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.adapters.BaseViewPagerAdapter;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

import java.util.List;

public abstract class BaseViewPagerRankingFragment extends BaseMainFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pager_ranking);
        tabLayout = view.findViewById(R.id.tab_layout_ranking);
        // Titles and icons are set on the adapter before it is attached to the pager.
        BaseViewPagerAdapter adapter = initAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager, which creates the tabs from the adapter, so the adapter
        // can then set up the tab views.
        adapter.initialTabView(tabLayout, viewPager);
    }

    private BaseViewPagerAdapter initAdapter() {
        BaseViewPagerAdapter result = getAdapter();
        result.setFragmentTitles(getFragmentsTitleIds());
        result.setFragmentImages(getFragmentsIconsIds());
        return result;
    }

    public abstract BaseViewPagerAdapter getAdapter();

    public abstract int[] getFragmentsIconsIds();

    public abstract boolean isFragmentMustRemoved(Fragment fragment);

    public abstract int[] getFragmentsTitleIds();

    @Override
    public void onDestroy() {
        clearFragments();
        super.onDestroy();
    }

    /**
     * Skipped once the manager is destroyed. All flagged non-null fragments are removed in one
     * transaction. Committing with state loss allowed avoids the exception a normal commit throws
     * after state has been saved.
     */
    private void clearFragments() {
        FragmentManager manager = getFragmentManager();
        if (!manager.isDestroyed()) {
            List<Fragment> fragments = manager.getFragments();
            FragmentTransaction transaction = manager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment != null && isFragmentMustRemoved(fragment)) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }
}
