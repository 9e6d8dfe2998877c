/*
 * Holds a view pager and its tab layout, and leaves the pages, titles, icons and the removal rule
 * to subclasses. onViewCreated wires the subclass adapter to both views, and onDestroy removes
 * from the fragment manager the page fragments that the subclass flags.
 */
package com.brasadex.elliscar.ui.Challenge;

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
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

import java.util.List;

import static com.brasadex.elliscar.common.LogUtils.LOGD;

public abstract class BaseViewPagerChallengeFragment extends BaseMainFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    public abstract int[] getFragmentsIconsIds();
    public abstract String[] getFragmentsStringTitleIds();
    public abstract boolean isFragmentMustRemoved(Fragment fragment);
    public abstract BaseViewPagerChallengeAdapter getAdapter();
    public BaseViewPagerChallengeFragment(){
        super();
    }
    public ViewPager getViewPager() {return viewPager;}
    public TabLayout getTabLayout() {return tabLayout;}
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOGD(TAG, "BaseViewPagerChallengeFragment onViewCreated ");
        viewPager = view.findViewById(R.id.view_pager_challenge);
        tabLayout = view.findViewById(R.id.tab_layout_challenge);
        // initAdapter calls getAdapter before it reads the title and icon getters, so a subclass
        // can fill those arrays inside getAdapter.
        BaseViewPagerChallengeAdapter adapter = initAdapter();
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates tabs from the adapter's pages, so initialTabView must follow
        // it to find tabs to give custom views.
        tabLayout.setupWithViewPager(viewPager);
        adapter.initialTabView(tabLayout, viewPager);
    }
    private BaseViewPagerChallengeAdapter initAdapter(){
        LOGD(TAG, "BaseViewPagerChallengeFragment initAdapter ");
        BaseViewPagerChallengeAdapter adapter = getAdapter();
        adapter.setFragmentStringTitles(getFragmentsStringTitleIds());
        adapter.setFragmentImages(getFragmentsIconsIds());
        return adapter;
    }
    @Override
    public void onDestroy() {
        clearFragments();
        super.onDestroy();
    }
    private void clearFragments() {
        LOGD(TAG, "BaseViewPagerChallengeFragment clearFragments ");
        FragmentManager fm = getFragmentManager();
        // There is nothing to remove when the fragment is detached or its manager is already torn
        // down.
        if (fm == null || fm.isDestroyed()) { return;}
        List<Fragment> childFragments = fm.getFragments();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment child : childFragments) {
            if (child != null && isFragmentMustRemoved(child)) {
                ft.remove(child);
            }
        }
        // Allows state loss because onDestroy may run after the host state was saved, when a plain
        // commit would throw.
        ft.commitAllowingStateLoss();
    }
}
