/*
 * Hosts the two-page e-report intro: a ViewPager holds the first and second swipe fragments, and a
 * TabLayout is linked to it so the tabs follow the pages. An EmergencyMenu bar is built in
 * onCreateView, added straight into the container, and its labels are rewritten whenever a tab is
 * selected. The right button leads to the e-report start screen and the left one to the report
 * screen. onDestroyView removes the menu from its parent again, pairing each menu added in
 * onCreateView with a removal.
 */
package com.brasadex.elliscar.ui.emergency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

import java.util.ArrayList;
import java.util.List;

public class EmergencyEReportSwipeScreen extends BaseMainFragment {
    public static final String TAG = "EmergencyEReportSwipeScreen";
    private static final String FONTS_FOLDER = "fonts/";
    /**
     * Created anew in each onCreateView and kept so onViewCreated can wire its buttons and
     * onDestroyView can detach it.
     */
    EmergencyMenu emergencyMenu;

    private TabLayout tabLayout;

    public ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The labels start as cancel and next, then the left button is hidden to match page 0.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.cancel),
                getResources().getString(R.string.next));
        emergencyMenu.hideLeftBtn();
        // The menu goes into the container, not into this fragment's layout; with a null container
        // it is never added.
        if (container != null) container.addView(emergencyMenu.getEmergencyMenu());
        return inflater.inflate(R.layout.e_report_fragment_swipe, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setFonts();
        // The adapter must be set before setupWithViewPager, because the TabLayout builds its tabs
        // from the adapter; empty titles give tabs without text.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        // The right button leads to the start screen whichever page is showing, even when its
        // label reads next.
        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.navigateToEmergencyEReportStartFragment(getActivity());
            }
        });

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.navigateToReportScreen(getActivity());
            }
        });

        // Selected and reselected apply the same rules, so tapping the current tab restores its
        // labels; any position other than 0 or 1 changes nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0){
                    emergencyMenu.setBtnLeft("");
                    emergencyMenu.setBtnRight(getActivity().getResources().getString(R.string.next));
                    emergencyMenu.hideLeftBtn();

                }else if (tab.getPosition() == 1){
                    emergencyMenu.setBtnLeft(getActivity().getResources().getString(R.string.cancel));
                    emergencyMenu.setBtnRight(getActivity().getResources().getString(R.string.start));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 empties and hides the left button and labels the right one next;
                // position 1 labels them cancel and start.
                if (tab.getPosition() == 0){
                    emergencyMenu.setBtnLeft("");
                    emergencyMenu.setBtnRight(getActivity().getResources().getString(R.string.next));
                    emergencyMenu.hideLeftBtn();

                }else if (tab.getPosition() == 1){
                    emergencyMenu.setBtnLeft(getActivity().getResources().getString(R.string.cancel));
                    emergencyMenu.setBtnRight(getActivity().getResources().getString(R.string.start));
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        // The check guards against a view being destroyed before onCreateView could assign the
        // menu.
        if (emergencyMenu != null) {
            // The menu is a child of the container rather than of this fragment's view, so without
            // this removal it would stay on screen after the view is gone.
            emergencyMenu.removeFromParent();
        }
        super.onDestroyView();
    }

    private void initView(View view){
        viewPager = view.findViewById(R.id.swipe_viewpager);
        tabLayout = view.findViewById(R.id.swipe_tabs);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Pages are attached through this fragment's child manager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // The order of addFragment sets page positions: the first page is position 0 and the
        // second position 1, which the tab listener relies on.
        adapter.addFragment(new EmergencyEReportSwipeFragmentFirst(), "");
        adapter.addFragment(new EmergencyEReportSwipeFragmentSecond(), "");
        viewPager.setAdapter(adapter);
    }

    @SuppressWarnings("ConstantConditions")
    void setFonts() {
        Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Regular.otf");
        Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Bold.otf");
    }

    /**
     * Keeps pages and titles in two parallel lists that addFragment grows together, so index i of
     * one matches index i of the other; a position outside them throws IndexOutOfBoundsException.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The count is the number of pages added, which is two after setupViewPager.
            return mFragmentList.size();
        }

        private void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
