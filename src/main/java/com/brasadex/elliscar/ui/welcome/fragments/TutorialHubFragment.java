/*
 * Runs a four-page tutorial in a ViewPager with a "next" button and a "skip" button. Each page
 * change reaches onPageSelected, which stores the page index and restyles both buttons, so the
 * last page hides skip and turns next into a start button. Pressing next on the last page, or skip
 * at any time, removes the tutorial page fragments and hands control to the welcome activity's
 * onSkip. Subclasses supply each page's text through getTutorialContentTextByIndex, which
 * getPageText reaches by finding a page class name's position in fragmentClasses.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.adapters.ViewPagerAdapter;
import com.brasadex.elliscar.ui.view.DotIndicatorView;
import com.brasadex.elliscar.ui.welcome.Configuration;

import java.util.List;

/**
 * A fragment to be used as root for the tutorial fragments.
 */
public abstract class TutorialHubFragment extends BasePagerFragment implements ViewPager.OnPageChangeListener {
    private TextView skipTextView;
    private TextView buttonTextView;
    /**
     * Starts at 0, matching the pager's first page, and changes only in onPageSelected; onClick
     * and getPreviousFragmentName read it to decide what a button press does.
     */
    private int pageIndex;
    private ViewPager viewPager;
    /**
     * Array order is the page order in the pager and the index getFragmentIndex returns; the last
     * entry is the finishing page everywhere length - 1 is tested.
     */
    private String[] fragmentClasses = new String[]{
            Tutorial1Fragment.class.getCanonicalName(),
            Tutorial2Fragment.class.getCanonicalName(),
            Tutorial3Fragment.class.getCanonicalName(),
            Tutorial4Fragment.class.getCanonicalName()
    };

    @Override
    public int[] getViewIdsForOnClick() {
        // Both ids are the ones onClick switches on; any other id falls through to its default
        // branch.
        return new int[]{
                R.id.tutoNextButton,
                R.id.skipTutorialButton
        };
    }

    @Override
    protected boolean isScrollViewNeed() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logs an analytics select-content event each time this view is created, not once per
        // tutorial run.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened tutorial fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        int selectedDotColor = ContextCompat.getColor(getContext(), R.color.icons_trips);
        int specialDotColor = ContextCompat.getColor(getContext(), R.color.badge_2);

        viewPager = view.findViewById(R.id.tutorial_view_pager);
        viewPager.addOnPageChangeListener(this);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getFragmentManager(), getContext());
        adapter.setFragmentClasses(fragmentClasses);
        viewPager.setAdapter(adapter);

        DotIndicatorView dotIndicatorView = view.findViewById(R.id.dot_indicator);
        dotIndicatorView.setSelectedDotColor(selectedDotColor);
        dotIndicatorView.setDotColor(ContextCompat.getColor(getContext(), R.color.dot_unselected_color_tutorial));
        // Gives the last dot its own color: with four pages that is the dot at index 3.
        dotIndicatorView.setSpesialDotColor(fragmentClasses.length - 1, specialDotColor);

        dotIndicatorView.initWithViewPager(viewPager);
        // Kept so onPageSelected can restyle them and tutoFinish can detach their listeners.
        skipTextView = view.findViewById(R.id.skipTutorialButton);
        buttonTextView = view.findViewById(R.id.tutoNextButton);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tutoNextButton:
                // With four pages the last index is 3, so next finishes there instead of asking
                // the pager for a page that does not exist.
                if (pageIndex == fragmentClasses.length - 1) {
                    tutoFinish();
                } else {
                    viewPager.setCurrentItem(pageIndex + 1);
                }
                break;
            case R.id.skipTutorialButton:
                tutoFinish();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the tutorial pages, tells the activity to skip ahead, then detaches both listeners
     * so further taps cannot run this again.
     */
    private void tutoFinish() {
        clearFragments();
        getWelcomeActivity().onSkip();
        skipTextView.setOnClickListener(null);
        buttonTextView.setOnClickListener(null);
    }

    /**
     * This method returns the resource id of the tutorial content text
     *
     * @param fragmentClassName name of the tutorial fragment
     * @return content text resource id
     */

    public int getPageText(String fragmentClassName) {
        // A name not in fragmentClasses yields -1, which is passed unchanged to the subclass.
        return getTutorialContentTextByIndex(getFragmentIndex(fragmentClassName));
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // do nothing
    }

    @Override
    public void onPageSelected(int pageIndex) {
        this.pageIndex = pageIndex;
        // For example, selecting page 3 of 4 sets isFinish, hiding skip, turning the button green
        // and showing the start text; any earlier page restores skip and the blue button.
        boolean isFinish = pageIndex == fragmentClasses.length - 1;
        skipTextView.setVisibility(isFinish ? View.INVISIBLE : View.VISIBLE);
        // Reattaching this on earlier pages restores skip after the user swipes back from the last
        // page.
        skipTextView.setOnClickListener(isFinish ? null : this);
        buttonTextView.setBackgroundResource(isFinish ?
                R.drawable.round_corners_green_button : R.drawable.round_corners_blue_button);
        buttonTextView.setText(isFinish ? R.string.start : R.string.following);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // do nothing
    }

    /**
     * This method returns the resource id of the tutorial content text at the specified position
     *
     * @param pageIndex the position of the fragment
     * @return a content text resource id
     */
    public abstract int getTutorialContentTextByIndex(int pageIndex);

    /**
     * On the first page it removes the tutorial pages and returns the parent fragment name from
     * Configuration; otherwise it moves the pager back one page and returns the TutorialFragment
     * name.
     */
    public String getPreviousFragmentName() {
        if (pageIndex == 0) {
            clearFragments();
            return Configuration.TUTORIAL_PARENT_FRAGMENT;
        }
        viewPager.setCurrentItem(pageIndex - 1);
        return TutorialFragment.class.getCanonicalName();
    }

    /**
     * Find the index of the specified fragment name, or -1 if no fragment was found at the name
     * string.
     *
     * @param fragmentClassName canonical name of the fragment which index is searched
     * @return the index of the fragment, or -1 if not found
     */
    private int getFragmentIndex(String fragmentClassName) {
        // Linear scan where the first match wins; a null name throws NullPointerException because
        // equals is called on the argument.
        for (int i = 0; i < fragmentClasses.length; i++) {
            if (fragmentClassName.equals(fragmentClasses[i])) {
                return i;
            }
        }
        return -1;
    }

    private void clearFragments() {
        FragmentManager fm = getFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // A null list means there is nothing to remove.
        if (fragments == null) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fragments) {
            // Only BaseTutorialFragment instances are removed; every other fragment in the same
            // manager stays.
            if (f instanceof BaseTutorialFragment) {
                ft.remove(f);
            }
        }
        // Allowing state loss lets the removal commit even after the activity state was saved, at
        // the cost that it may not survive a state restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tutorial;
    }
}
