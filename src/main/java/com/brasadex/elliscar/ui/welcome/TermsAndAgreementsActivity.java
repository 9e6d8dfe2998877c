/*
 * A pager fragment that shows the terms text and waits for the user to accept or decline.
 * onViewCreated loads the text as a Spanned from CGULoader into a CompanyTextView. Accepting asks
 * the welcome activity to move to BeaconOrNotFragment's page. Declining only opens an
 * InfoAlertDialog with the terms title and text, leaving the user on this page.
 */
package com.brasadex.elliscar.ui.welcome;

import android.graphics.Point;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Display;
import android.view.View;

import butterknife.ButterKnife;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.view.CompanyTextView;
import com.brasadex.elliscar.ui.welcome.fragments.BasePagerFragment;
import com.brasadex.elliscar.utils.CGULoader;

public class TermsAndAgreementsActivity extends BasePagerFragment {

    private CompanyTextView cguTextView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        cguTextView = view.findViewById(R.id.cguWebView);

        Spanned cgu = CGULoader.load(getContext());
        cguTextView.setText(cgu);
    }

    @Override
    public void onClick(View v) {
        // cguWebView is also registered for clicks, but it matches neither branch, so tapping it
        // does nothing here.
        if(v.getId() == R.id.acceptCguButtonImage)
        {
            // The welcome activity resolves this canonical name to a pager index through its
            // adapter.
            getWelcomeActivity().moveToFragment(BeaconOrNotFragment.class.getCanonicalName());
        }
        else if(v.getId() == R.id.noAcceptCguButtonImage)
        {
            new InfoAlertDialog(getContext(),getResources().getString(R.string.cgu_title),getResources().getString(R.string.fragment_cgu_text));
        }
    }

    @Override
    public int[] getViewIdsForOnClick() {
        return new int[]{R.id.acceptCguButtonImage,R.id.noAcceptCguButtonImage,R.id.cguWebView};
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_cgu1;
    }

    @Override
    public String getPreviousFragmentName() {
        return null;
    }
}
