/*
 * Runs a one-screen tutorial pager that asks whether the user has a beacon, and records an
 * analytics event when its view is created. onViewCreated feeds the canonical class names in
 * fragmentClasses to a ViewPagerAdapter and wires a dot indicator and two page-change listeners.
 * onPageSelected keeps pageIndex current, and onClick, noBeacon and getPreviousFragmentName all
 * read it to move the pager or finish. Finishing removes every BaseTutorialFragment from the
 * fragment manager and calls onSkip on the welcome activity. Subclasses supply the page text
 * through getTutorialContentTextByIndex.
 */
package com.brasadex.elliscar.ui.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.adapters.ViewPagerAdapter;
import com.brasadex.elliscar.ui.view.DotIndicatorView;
import com.brasadex.elliscar.ui.welcome.fragments.BasePagerFragment;
import com.brasadex.elliscar.ui.welcome.fragments.BaseTutorialFragment;
import com.brasadex.elliscar.ui.welcome.fragments.TutorialFragment;

import java.util.List;

public abstract class SelectBeaconOrNutHubTutorialFragment extends BasePagerFragment implements ViewPager.OnPageChangeListener {

    /**
     * Canonical class names of the pager pages in page order; the last index (length - 1) decides
     * which page counts as final for the skip and next buttons.
     */
    private String[] fragmentClasses;
    private TextView skipTextView, buttonTextView;
    /**
     * Index of the selected page, written only by onPageSelected and 0 until the first selection
     * event.
     */
    private int pageIndex;
    private ViewPager viewPager;

    @BindView(R.id.next)
    View next;
    @BindView(R.id.firstView)
    LinearLayout firstView;

    public SelectBeaconOrNutHubTutorialFragment() {
        // With this single entry, page 0 is both the first and the last page.
        fragmentClasses = new String[] {BeaconOrNotFragment.class.getCanonicalName()};
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tutorial;
    }

    @Override
    public int[] getViewIdsForOnClick() {
        return new int[]{R.id.tutoNextButton, R.id.skipTutorialButton};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened tutorial fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        final int color = ContextCompat.getColor(getContext(), R.color.icons_trips);
        final int specialColor = ContextCompat.getColor(getContext(), R.color.badge_2);
        viewPager = view.findViewById(R.id.tutorial_view_pager);
        viewPager.addOnPageChangeListener(this);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getFragmentManager(), getContext());
        adapter.setFragmentClasses(fragmentClasses);
        viewPager.setAdapter(adapter);
        dotIndicatorView = view.findViewById(R.id.dot_indicator);
        dotIndicatorView.setSelectedDotColor(color);
        // Gives the final page's dot the special colour; with one class name that is dot 0.
        dotIndicatorView.setSpesialDotColor(fragmentClasses.length - 1, specialColor);
        dotIndicatorView.initWithViewPager(viewPager);
        skipTextView = view.findViewById(R.id.skipTutorialButton);
        // Sets visibility from the left-most visible position on every scroll callback. Positions
        // 0 to 2 hide next, the dots and skip, and positions 3 and up call showButtons. At
        // position 1, hideButtons sets next to GONE and the else branch makes it VISIBLE again, so
        // only next shows.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override public void onPageScrollStateChanged(int state) {}
            @Override public void onPageSelected(int position) {}
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                if (position < 3) {
                    hideButtons();
                    if (position == 0) {
                        firstView.setVisibility(View.VISIBLE);
                    } else if (position == 2) {
                        firstView.setVisibility(View.GONE);
                    } else {
                        firstView.setVisibility(View.GONE);
                        next.setVisibility(View.VISIBLE);
                    }
                } else {
                    showButtons();
                }
            }
        });
        buttonTextView = view.findViewById(R.id.tutoNextButton);
    }

    @OnClick(R.id.no)
    void noBeacon()
    {
        // Jumps three pages past the current one, for example from 0 to 3, the first position
        // where the scroll listener calls showButtons.
        viewPager.setCurrentItem(pageIndex + 3);
    }

    @OnClick(R.id.yes)
    void goToNextPage()
    {
        // Hands navigation to the welcome activity, which switches its own pager to the page
        // registered under this class name.
        getWelcomeActivity().moveToFragment(SelectBeaconOrNotFragment.class.getCanonicalName());
    }

    private void showButtons() {
        firstView.setVisibility(View.GONE);
        next.setVisibility(View.VISIBLE);
        dotIndicatorView.setVisibility(View.VISIBLE);
    }

    /**
     * Skip becomes INVISIBLE rather than GONE, so it keeps its layout space while next and the
     * dots collapse.
     */
    private void hideButtons() {
        next.setVisibility(View.GONE);
        dotIndicatorView.setVisibility(View.GONE);
        skipTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Handles the two ids listed by getViewIdsForOnClick. Next finishes on the last index and
        // otherwise moves the pager forward one page.
        switch (v.getId()) {
            case R.id.skipTutorialButton:
                tutoFinish();
                break;
            case R.id.tutoNextButton:
                if (pageIndex == fragmentClasses.length - 1) {
                    // finish tuto
                    tutoFinish();
                }
                else {
                    viewPager.setCurrentItem(pageIndex + 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Null until the first onResume, so the early return there stops later resumes from
     * registering a second receiver.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onResume() {
        super.onResume();
        if (receiver != null) return;
        IntentFilter filter = new IntentFilter();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "empty" extra reads as false, so next is shown unless the broadcast
                // explicitly sets it to true.
                boolean beaconEmptyExtra = intent.getBooleanExtra("empty", false);
                if (!beaconEmptyExtra) next.setVisibility(View.VISIBLE); else next.setVisibility(View.GONE);
            }
        };
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created in onResume from the hosting activity.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Clears the click listeners after handing off, so repeated taps on skip or next cannot call
     * onSkip again.
     */
    private void tutoFinish() {
        clearFragments();
        getWelcomeActivity().onSkip();
        skipTextView.setOnClickListener(null);
        buttonTextView.setOnClickListener(null);
    }

    public int getPageText(String fragmentName)
    {
        // A name missing from fragmentClasses reaches the subclass as index -1.
        return getTutorialContentTextByIndex(getFragmentIndex(fragmentName));
    }

    abstract public int getTutorialContentTextByIndex(int fragmentIndex);

    @Override
    protected boolean isScrollViewNeed() {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        pageIndex = position;

        // For example, with one class name position 0 is last: skip is hidden and unclickable, and
        // next turns green with the start text.
        boolean isLastFragment = (position == fragmentClasses.length - 1);
        skipTextView.setVisibility(isLastFragment ? View.INVISIBLE : View.VISIBLE);
        skipTextView.setOnClickListener(isLastFragment ? null : this);

        buttonTextView.setBackgroundResource(isLastFragment ? R.drawable.round_corners_green_button : R.drawable.round_corners_blue_button);
        buttonTextView.setText(isLastFragment ? R.string.start : R.string.following);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * On the first page, clears the tutorial pages and returns the parent name from Configuration.
     * Otherwise it moves the pager back one page itself and returns TutorialFragment's canonical
     * name.
     */
    @Override
    public String getPreviousFragmentName() {
        if (pageIndex == 0) {
            clearFragments();
            return Configuration.TUTORIAL_PARENT_FRAGMENT;
        }

        viewPager.setCurrentItem(pageIndex - 1);

        return TutorialFragment.class.getCanonicalName();
    }

    private int getFragmentIndex(String fragmentName)
    {
        for (int i = 0; i < fragmentClasses.length; i++) {
            // Calls equals on fragmentName, so the argument must be non-null.
            if (fragmentName.equals(fragmentClasses[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes only BaseTutorialFragment instances. commitAllowingStateLoss lets the removal go
     * through even after the host has saved its state.
     */
    private void clearFragments() {
        FragmentManager fragmentManager = getFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseTutorialFragment) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Set in onViewCreated, then shown by showButtons and hidden by hideButtons.
     */
    DotIndicatorView dotIndicatorView;
}
