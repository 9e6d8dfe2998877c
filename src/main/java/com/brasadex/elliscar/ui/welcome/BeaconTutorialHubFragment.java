/*
 * Abstract host for a four-page beacon tutorial in a ViewPager. On view creation it logs an
 * analytics event, fills the pager from fragmentClasses and ties in a dot indicator whose last dot
 * gets its own color. onPageSelected keeps pageIndex current and restyles the skip and next
 * controls for the last page. onClick advances or finishes, and getPreviousFragmentName steps back
 * a page or leaves the tutorial. Finishing removes tutorial page fragments before telling the
 * welcome activity to skip, and subclasses map a page index to its text resource.
 */
package com.brasadex.elliscar.ui.welcome;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.adapters.ViewPagerAdapter;
import com.brasadex.elliscar.ui.view.DotIndicatorView;

import java.util.List;

import static com.brasadex.elliscar.common.LogUtils.LOGD;

public abstract class BeaconTutorialHubFragment extends BeaconBasePagerFragment implements ViewPager.OnPageChangeListener {

    /**
     * Page order, as canonical class names. getFragmentIndex matches keys against these exactly.
     */
    private String[] fragmentClasses = {BeaconTutorial1Fragment.class.getCanonicalName(),
            BeaconTutorial3Fragment.class.getCanonicalName(),
            BeaconTutorial4Fragment.class.getCanonicalName(),
            BeaconTutorial5Fragment.class.getCanonicalName()};
    public ViewPager viewPager;
    DotIndicatorView dotIndicatorView;

    private TextView skipTextView;
    private TextView buttonTextView;

    /**
     * Starts at 0 and changes only in onPageSelected. onClick and getPreviousFragmentName read it.
     */
    private int pageIndex;

    @BindView(R.id.next)
    View next;


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tutorial;
    }

    @Override
    public int[] getViewIdsForOnClick() {
        // The base class routes clicks on these ids to onClick.
        return new int[]{R.id.tutoNextButton, R.id.skipTutorialButton};
    }

    @Override
    protected boolean isScrollViewNeed() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened tutorial fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        int selectedDotColor = ContextCompat.getColor(getContext(), R.color.dot_selected_color_tutorial);
        int finalDotColor = ContextCompat.getColor(getContext(), R.color.final_dot_color);


        viewPager = view.findViewById(R.id.tutorial_view_pager);
        viewPager.addOnPageChangeListener(this);
        final ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getFragmentManager(), getContext());
        viewPagerAdapter.setFragmentClasses(fragmentClasses);
        viewPager.setAdapter(viewPagerAdapter);

        dotIndicatorView = view.findViewById(R.id.dot_indicator);
        dotIndicatorView.setSelectedDotColor(selectedDotColor);
        // With four pages, index 3 gets finalDotColor.
        dotIndicatorView.setSpesialDotColor(fragmentClasses.length - 1, finalDotColor);
        dotIndicatorView.initWithViewPager(viewPager);
        dotIndicatorView.setDotColor(ContextCompat.getColor(getContext(), R.color.dot_unselected_color_tutorial));

        // These views carry the same ids as the click targets. They are kept so onPageSelected and
        // tutoFinish can restyle them and detach their listeners.
        skipTextView = (TextView) view.findViewById(R.id.skipTutorialButton);
        buttonTextView = (TextView) view.findViewById(R.id.tutoNextButton);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.tutoNextButton:
                // With four pages, Next on index 3 finishes. On index 1 it moves to page 2, and
                // onPageSelected then updates pageIndex.
                if (pageIndex == fragmentClasses.length - 1) {
                    tutoFinish();
                } else {
                    viewPager.setCurrentItem(pageIndex + 1);
                }
                break;
            case R.id.skipTutorialButton:
                tutoFinish();
                break;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Removes page fragments, then calls onSkip, then detaches both listeners so later taps do
     * nothing.
     */
    private void tutoFinish() {
        LOGD("clear","called");
        clearFragments();
        getWelcomeActivity().onSkip();
        skipTextView.setOnClickListener(null);
        buttonTextView.setOnClickListener(null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @StringRes
    public abstract int getTutorialContentTextByIndex(int index);

    @StringRes
    public int getPageText(String Key) {
        // An unknown key gives -1, which is passed to the subclass unchanged.
        return getTutorialContentTextByIndex(getFragmentIndex(Key));
    }


    @Override
    public void onPageSelected(int position) {


        pageIndex = position;

        boolean lastElement = false;
        // Example with four pages: position 3 hides and disables skip and shows the green start
        // button. Any other position restores the blue button and the skip control.
        if (position == fragmentClasses.length - 1) {
            lastElement = true;
        }


        skipTextView.setVisibility(lastElement ? View.INVISIBLE : View.VISIBLE);
        // Setting this fragment as listener again re-enables skip after leaving the last page.
        skipTextView.setOnClickListener(lastElement ? null : this);
        buttonTextView.setBackgroundResource(lastElement ? R.drawable.round_corners_green_button : R.drawable.round_corners_blue_button);
        buttonTextView.setText(lastElement ? R.string.start : R.string.following);

    }

    @Override
    public String getPreviousFragmentName() {
        int pageIndex = this.pageIndex;

        // On the first page, the tutorial pages are removed and the parent key is returned.
        // Otherwise the pager moves back one page and SelectBeaconOrNotFragment's name is
        // returned.
        if (pageIndex == 0) {
            clearFragments();
            return Configuration.TUTORIAL_PARENT_FRAGMENT;
        }
        viewPager.setCurrentItem(pageIndex - 1);
        return SelectBeaconOrNotFragment.class.getCanonicalName();
    }

    private int getFragmentIndex(String key) {
        for (int i = 0; i < fragmentClasses.length; i++) {
            String fragmentClass = fragmentClasses[i];
            if (key.equals(fragmentClass)) return i;
        }
        return -1;
    }

    /**
     * Removes every SelelctBeaconBaseTutorial found in this fragment manager in one transaction.
     */
    private void clearFragments() {
        FragmentManager supportFragmentManager = getFragmentManager();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        if (fragments != null) {
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();

            for (Fragment fragment : fragments) {
                if (fragment instanceof SelelctBeaconBaseTutorial) {
                    beginTransaction.remove(fragment);

                }

            }
            // Committing while allowing state loss lets the removal go through even after state is
            // saved, but it may not survive a restore.
            beginTransaction.commitAllowingStateLoss();
        }
    }
}
