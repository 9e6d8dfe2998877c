/*
 * Turns two parallel arrays, page titles and icon resource IDs, into a fragment pager adapter
 * whose tab strip uses custom icon-and-title views. initialTabView attaches a page listener and a
 * tab listener to the given pager and tab layout, then inflates one custom view per tab. The
 * holder kept as each view's tag lets later selection changes recolor tabs without inflating
 * again. The tab listener and the page-scroll listener both end in setTabSelection, so tapping a
 * tab and dragging the pager both move the white highlight. The title array must be set before
 * getCount runs, since the page count is its length.
 */
package com.brasadex.elliscar.ui.Challenge;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brasadex.elliscar.R;

import static com.brasadex.elliscar.common.LogUtils.LOGD;

public abstract class BaseViewPagerChallengeAdapter extends FragmentPagerAdapter {
    private static final String TAG = BaseViewPagerChallengeAdapter.class.getSimpleName();
    private static final int UNSELECTED_TAB_COLOR_ID = R.color.app_main_color;
    private String[] fragmentStringTitles;
    /**
     * Indexed by tab position in parallel with the titles, so it needs at least as many entries as
     * there are tabs.
     */
    private int[] fragmentImages;
    /**
     * Set only by initialTabView and read by setCustomViews and setTabSelection, so
     * notifyDataSetChanged needs initialTabView to have run first.
     */
    private TabLayout tabLayout;
    private Context context;
    /**
     * Resolved once in the constructor from UNSELECTED_TAB_COLOR_ID; setSelection uses this color
     * int for every tab that is not the selected one.
     */
    private int unselectedTabColor;
    BaseViewPagerChallengeAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        LOGD(TAG, "BaseViewPagerChallengeAdapter constructor ");
        this.context = context;
        this.unselectedTabColor = ContextCompat.getColor(context, UNSELECTED_TAB_COLOR_ID);
    }
    public  void setFragmentStringTitles(String [] fragmentStringTitles){
        LOGD(TAG, "BaseViewPagerChallengeAdapter setFragmentStringTitles ");
        this.fragmentStringTitles = fragmentStringTitles;
    }
    public void setFragmentImages(int [] fragmentImages){
        LOGD(TAG, "BaseViewPagerChallengeAdapter setFragmentImages ");
        this.fragmentImages = fragmentImages;
    }
    @Override
    public int getCount() {
        LOGD(TAG, "BaseViewPagerChallengeAdapter getCount ");
        return fragmentStringTitles.length;
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        LOGD(TAG, "BaseViewPagerChallengeAdapter notifyDataSetChanged ");
        // A TabLayout set up with the pager rebuilds its plain tabs on this refresh, so the custom
        // views are applied again after the base call.
        setCustomViews();
    }
    public void initialTabView(TabLayout tabLayout, ViewPager viewPager){
        this.tabLayout = tabLayout;
        LOGD(TAG, "BaseViewPagerChallengeAdapter initialTabView ");
        viewPager.addOnPageChangeListener(new OnPageChanged());
        tabLayout.addOnTabSelectedListener(new OnTabSelection());
        setCustomViews();
    }
    private void setCustomViews(){
        LOGD(TAG, "BaseViewPagerChallengeAdapter setCustomViews ");
        int i = 0;
        // Read once before the loop; a layout with no selection returns -1, which matches no
        // index, so every tab is then drawn unselected.
        int selectedPosition = tabLayout.getSelectedTabPosition();
        // Every tab view is rebuilt, and the tab the layout has selected is marked selected.
        while (i < tabLayout.getTabCount()) {
            TabLayout.Tab tab=tabLayout.getTabAt(i);
            if (tab!=null){
                View customView = LayoutInflater.from(context)
                        .inflate(R.layout.fragment_information_tab_view, tabLayout, false);
                TabViewHolder tabViewHolder=new TabViewHolder(customView);
                tabViewHolder.bindView(i);
                tabViewHolder.setSelection(i == selectedPosition);
                tab.setCustomView(customView);
            }
            i++;
        }
    }
    private class TabViewHolder{
        private TextView textView;
        private ImageView imageView;
        TabViewHolder(View view){
            this.textView = view.findViewById(R.id.title);
            this.imageView = view.findViewById(R.id.image);
            // Stored as the tag so that setTabSelection can get this holder back from the tab's
            // custom view.
            view.setTag(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        void bindView(int position){
            textView.setText(fragmentStringTitles[position]);
            imageView.setImageResource(fragmentImages[position]);
        }
        void setSelection(boolean selection){
            // The selected tab gets white text and a white icon tint, and each other tab gets the
            // unselected color on both.
            textView.setTextColor(selection ? Color.WHITE: unselectedTabColor);
            imageView.setColorFilter(selection ? Color.WHITE: unselectedTabColor);
        }
    }
    private void setTabSelection(int position){
        LOGD(TAG, "BaseViewPagerChallengeAdapter setTabSelection ");
        // Loops up to getCount, the title count; tabs without a custom view or without a holder
        // tag are skipped.
        for (int i = 0; i < getCount(); i++) {
            TabLayout.Tab tab=tabLayout.getTabAt(i);
            if (tab!=null){
                View cView = tab.getCustomView();
                if (cView!=null){
                    TabViewHolder holder=(TabViewHolder)cView.getTag();
                    if (holder!=null){holder.setSelection(i == position); }
                }
            }
        }
    }
    private class OnTabSelection implements TabLayout.OnTabSelectedListener{
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            setTabSelection(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    }
    private class OnPageChanged implements ViewPager.OnPageChangeListener{
        private int mPreviousScrollState;
        private int mScrollState;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skip updates while settling after a programmatic page change
            boolean updateText = mScrollState != ViewPager.SCROLL_STATE_SETTLING ||
                    mPreviousScrollState == ViewPager.SCROLL_STATE_DRAGGING;
            if (updateText) {
                // Picks the page nearer to the viewport: at position 1 with offset 0.6 the sum 1.6
                // rounds to 2, so tab 2 lights up once a swipe passes halfway. Results outside the
                // page range are ignored.
                int pos = Math.round(position + positionOffset);
                if (pos < 0 || pos >= getCount()) { return; }
                setTabSelection(pos);
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Shifts the current state into the previous one before recording the new state, so a
            // settle reached straight from dragging still counts as a user scroll in
            // onPageScrolled.
            mPreviousScrollState = mScrollState;
            mScrollState = state;
        }
    }

}
