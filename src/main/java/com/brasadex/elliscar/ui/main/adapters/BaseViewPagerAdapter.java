package com.brasadex.elliscar.ui.main.adapters;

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

/**
 * The abstract base class for creating custom view pager adapters with custom tabs.
 *
 */
public abstract class BaseViewPagerAdapter extends FragmentPagerAdapter {

    private static final int UNSELECTED_TAB_COLOR_ID = R.color.app_main_color;
    private Context context;
    private int unselectedTabColor;
    private int[] fragmentImages;
    private int[] fragmentTitles;
    private String[] fragmentStringTitles;
    private TabLayout tabLayout;

    BaseViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // Resolved once. Unselected tabs use this color and the selected tab uses white.
        this.unselectedTabColor = ContextCompat.getColor(context, UNSELECTED_TAB_COLOR_ID);
    }

    /**
     * Sets new titles for fragments.
     *
     * @param titles The array with titles.
     * @see #setFragmentStringTitles(String[])
     */
    public void setFragmentTitles(int[] titles) {
        this.fragmentTitles = titles;
    }

    /**
     * Sets new titles for fragments.
     *
     * @param titles The array with titles.
     * @see #setFragmentTitles(int[])
     * @see #setFragmentImages(int[])
     */
    public void setFragmentStringTitles(String[] titles) {
        this.fragmentStringTitles = titles;
    }

    /**
     * Sets new images for tabs.
     *
     * @param images the array with vector images ids.
     * @see #setFragmentTitles(int[])
     */
    public void setFragmentImages(int[] images) {
        this.fragmentImages = images;
    }

    @Override
    public int getCount() {
        // The page count comes from fragmentTitles, so it must be set before the pager asks for
        // the count, even when string titles are shown.
        return fragmentTitles.length;
    }

    /**
     * Notify adapter about data changes
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Rebuilding the custom views keeps the highlight on the selected tab. initialTabView must
        // have set tabLayout before this runs.
        setCustomViews();
    }

    /**
     * Sets the tabLayout and viewPager listeners for work with custom tabs
     *
     * @param tabLayout the TabLayout
     * @param viewPager the ViewPager
     */
    public void initialTabView(TabLayout tabLayout, ViewPager viewPager) {
        this.tabLayout = tabLayout;
        viewPager.addOnPageChangeListener(new OnPageChanged());
        tabLayout.addOnTabSelectedListener(new OnTabSelection());
        // Custom views are built only for tabs the TabLayout already holds, after both listeners
        // are attached.
        setCustomViews();
    }

    private void setCustomViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // this.tabLayout is only the parent for layout params, and the view is not
                // attached to it.
                View tabView = LayoutInflater.from(context).inflate(R.layout.fragment_information_tab_view, this.tabLayout, false);

                TabViewHolder tabViewHolder = new TabViewHolder(tabView);
                tabViewHolder.bindView(i);
                // Every rebuild marks the tab the TabLayout holds as selected.
                tabViewHolder.setSelection(tab.isSelected());
                tab.setCustomView(tabView);
            }
        }
    }

    private void setTabSelection(int position) {
        for (int i = 0; i < getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    // The holder is recovered through the tag set in the TabViewHolder
                    // constructor.
                    TabViewHolder holder = (TabViewHolder) tabView.getTag();
                    if (holder != null) {
                        holder.setSelection(i == position);
                    }
                }
            }
        }
    }

    private class OnTabSelection implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            setTabSelection(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    private class OnPageChanged implements ViewPager.OnPageChangeListener {
        private int mScrollState;
        private int mPreviousScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // skip updates while settling after a programmatic page change
            if (mScrollState == ViewPager.SCROLL_STATE_SETTLING && mPreviousScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                return;
            }
            // Rounding picks the page that covers most of the screen, e.g. position 1 with offset
            // 0.6 highlights tab 2.
            int newPos = Math.round(position + positionOffset);
            if (newPos < 0 || newPos >= getCount())
                return;
            setTabSelection(newPos);
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The previous state is kept so onPageScrolled can tell settling after a drag (1 then
            // 2) from settling that began without a drag.
            mPreviousScrollState = mScrollState;
            mScrollState = state;
        }
    }

    private class TabViewHolder {
        private TextView textView;
        private ImageView imageView;

        TabViewHolder(View itemView) {
            textView = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            // The tag lets setTabSelection find this holder from the tab's custom view.
            itemView.setTag(this);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bindView(int position) {
            try {
                // Resource ids are tried first. Any exception, including a null array, falls back
                // to the string title at the same index.
                textView.setText(fragmentTitles[position]);
            } catch (Exception e) {
                textView.setText(fragmentStringTitles[position]);
            }
            // fragmentImages needs an entry for every tab.
            imageView.setImageResource(fragmentImages[position]);
        }

        void setSelection(boolean isSelect) {
            // The selected tab draws its text and icon white. Other tabs use the app main color.
            textView.setTextColor(isSelect ? Color.WHITE : unselectedTabColor);
            imageView.setColorFilter(isSelect ? Color.WHITE : unselectedTabColor);
        }
    }

}
