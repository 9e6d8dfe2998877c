/*
 * Confirmation page shown after a forgotten-password request. Its single button returns the user
 * to LoginFragment, and its layout is used directly without a ScrollView.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import android.view.View;

import com.brasadex.elliscar.R;

public class CompleteForgottenPasswordFragment extends BasePagerFragment {

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fragment_complete_forgotten_password_button) {
            // The target comes from getPreviousFragmentName, so changing that method also changes
            // where this button leads.
            getWelcomeActivity().moveToFragment(getPreviousFragmentName());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_complete_fordotten_password;
    }

    @Override
    public int[] getViewIdsForOnClick() {
        return new int[] { R.id.fragment_complete_forgotten_password_button };
    }

    @Override
    public String getPreviousFragmentName() {
        return LoginFragment.class.getCanonicalName();
    }

    @Override
    protected boolean isScrollViewNeed() {
        // Opts out of the ScrollView wrapping that BasePagerFragment applies by default.
        return false;
    }
}
