/*
 * Base for pages of the welcome pager. It inflates the subclass layout and, unless
 * isScrollViewNeed says otherwise, wraps it in a full-size ScrollView. After the view is created,
 * it registers itself as the click listener on each id from getViewIdsForOnClick that exists in
 * the layout. Scroll bars start hidden and follow the page's menu visibility. Subclasses supply
 * the layout, the clickable ids and the previous page name, and override onClick.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.ui.welcome.PagerActivity;

public abstract class BasePagerFragment extends BaseFragment implements View.OnClickListener {

    public ScrollView scrollView;

    protected PagerActivity getWelcomeActivity() {
        return ((PagerActivity)getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(getLayoutResId(), container, false);

        if(isScrollViewNeed()) {
            scrollView = new ScrollView(getContext());
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                    ScrollView.LayoutParams.MATCH_PARENT,
                    ScrollView.LayoutParams.MATCH_PARENT));
            // Scroll bars stay hidden until setMenuVisibility(true) switches them on.
            setScrollBarEnabled(false);
            scrollView.addView(view);
            return scrollView;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When wrapped, the view here is the ScrollView; findViewById searches its children, so
        // the ids are still found.
        setOnClickListenerForNavigation(view);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(isScrollViewNeed()) {
            setScrollBarEnabled(menuVisible);
        }
    }

    @Override
    public void onClick(View v) { }

    private void setScrollBarEnabled(boolean enabled) {
        if(scrollView != null) {
            scrollView.setVerticalScrollBarEnabled(enabled);
            scrollView.setHorizontalScrollBarEnabled(enabled);
        }
    }

    public abstract int getLayoutResId();

    public abstract int[] getViewIdsForOnClick();

    public abstract String getPreviousFragmentName();

    private void setOnClickListenerForNavigation(View view) {
        int[] viewIds = getViewIdsForOnClick();
        for (int viewId : viewIds) {
            View buttonView = view.findViewById(viewId);
            // Ids that are not in this layout are skipped silently.
            if(buttonView != null) {
                buttonView.setOnClickListener(this);
            }
        }
    }

    /**
     * Defaults to true; return false to use the inflated layout directly.
     */
    protected boolean isScrollViewNeed() {
        return true;
    }
}
