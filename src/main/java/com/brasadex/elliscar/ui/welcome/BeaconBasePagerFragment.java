/*
 * Base for pager pages: subclasses supply a layout, the ids of the views whose clicks go to
 * onClick, and the name of the previous page. onCreateView wraps the layout in a ScrollView unless
 * isScrollViewNeed is overridden to return false. Scroll bars stay off until setMenuVisibility
 * reports the page visible, and onViewCreated then wires the click listeners.
 */
package com.brasadex.elliscar.ui.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.brasadex.elliscar.ui.common.BaseFragment;

public abstract class BeaconBasePagerFragment extends BaseFragment implements View.OnClickListener {

    private ScrollView scrollView;

    /**
     * Assumes the hosting activity is a PagerActivity; any other host throws ClassCastException.
     */
    protected PagerActivity getWelcomeActivity() {
        return (PagerActivity) getActivity();
    }

    public abstract int getLayoutResId();

    public abstract String getPreviousFragmentName();

    public abstract int[] getViewIdsForOnClick();

    /**
     * Does nothing by default; subclasses override it to handle the ids from getViewIdsForOnClick.
     */
    @Override
    public void onClick(final View v) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResId(), container, false);

        // The ScrollView becomes the fragment's root, so the view passed to onViewCreated is the
        // wrapper; findViewById still reaches the inflated children inside it.
        if (isScrollViewNeed()) {
            scrollView = new ScrollView(getContext());
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setScrollBarEnabled(false);
            scrollView.addView(view);
            return scrollView;
        }

        return view;
    }

    protected boolean isScrollViewNeed() {
        return true;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnClickListenerForNavigation(view);
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // setMenuVisibility can arrive before onCreateView, so setScrollBarEnabled ignores a null
        // scrollView.
        if (isScrollViewNeed()) {
            setScrollBarEnabled(menuVisible);
        }
    }

    /**
     * Enables/Disables ScrollBar
     *
     * @param scrollBarEnabled - boolean to set if enable ScrollBar or not
     */
    private void setScrollBarEnabled(boolean scrollBarEnabled) {
        if (scrollView != null) {
            scrollView.setVerticalScrollBarEnabled(scrollBarEnabled);
            scrollView.setHorizontalScrollBarEnabled(scrollBarEnabled);
        }
    }

    private void setOnClickListenerForNavigation(final View view) {
        final int[] viewIdsForOnClick = getViewIdsForOnClick();
        // Ids that are missing from the layout are skipped silently.
        for (int availableButton : viewIdsForOnClick) {
            final View viewById = view.findViewById(availableButton);
            if (viewById != null) {
                viewById.setOnClickListener(this);
            }
        }
    }
}
