/*
 * Base for tabbed screens. After the view is created it finds view_pager and tab_layout, attaches
 * the adapter a subclass supplies with its title and icon ids, and links the tabs to the pager. On
 * destroy it removes from its fragment manager every fragment the subclass marks with
 * isFragmentMustRemoved.
 */
package com.brasadex.elliscar.ui.main.fragments;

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

import java.util.List;

/**
 * A base class for fragments using a {@link BaseViewPagerAdapter}.
 */
public abstract class BaseViewPagerFragment extends BaseMainFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;



    public ViewPager getViewPager() {
        return viewPager;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);

        // The adapter is attached before setupWithViewPager so the tabs are built from its pages,
        // and initialTabView runs last, once those tabs exist.
        final BaseViewPagerAdapter adapter = initAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        adapter.initialTabView(tabLayout, viewPager);



    }

    /**
     * The title and icon id arrays are set on the adapter before it reaches the pager.
     */
    private BaseViewPagerAdapter initAdapter() {
        final BaseViewPagerAdapter adapter = getAdapter();

        adapter.setFragmentTitles(getFragmentsTitleIds());
        adapter.setFragmentImages(getFragmentsIconsIds());

        return adapter;
    }

    @NonNull
    public abstract BaseViewPagerAdapter getAdapter();

    @NonNull
    public abstract int[] getFragmentsIconsIds();

    @NonNull
    public abstract int[] getFragmentsTitleIds();

    public abstract boolean isFragmentMustRemoved(@NonNull final Fragment fragment);

    @Override
    public void onDestroy() {
        clearFragments();
        super.onDestroy();
    }

    /**
     * Skipped when the manager is already destroyed. Null entries in the list are passed over, and
     * commitAllowingStateLoss lets the removal commit even after state has been saved.
     */
    private void clearFragments() {
        final FragmentManager fragmentManager = getFragmentManager();
        if (!fragmentManager.isDestroyed()) {
            final List<Fragment> fragments = fragmentManager.getFragments();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (final Fragment fragment : fragments) {
                if (fragment != null && isFragmentMustRemoved(fragment)) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }
}
