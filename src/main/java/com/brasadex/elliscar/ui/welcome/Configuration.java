/*
 * Holds static fragment-name constants for the welcome flow: the key used when backing out of the
 * tutorial hub, and an ordered list of canonical class names for the welcome, login, terms,
 * registration, password, tutorial and beacon-choice screens. The private constructor blocks
 * instantiation.
 */
package com.brasadex.elliscar.ui.welcome;

import com.brasadex.elliscar.ui.welcome.fragments.CompleteForgottenPasswordFragment;
import com.brasadex.elliscar.ui.welcome.fragments.LoginFragment;
import com.brasadex.elliscar.ui.welcome.fragments.RegisterFragment;
import com.brasadex.elliscar.ui.welcome.fragments.RequestForgottenPasswordFragment;
import com.brasadex.elliscar.ui.welcome.fragments.TutorialFragment;
import com.brasadex.elliscar.ui.welcome.fragments.WelcomeFragment;

public class Configuration {

    /**
     * Returned by BeaconTutorialHubFragment.getPreviousFragmentName on its first page; it equals
     * LoginFragment's canonical name.
     */
    public static final String TUTORIAL_PARENT_FRAGMENT = LoginFragment.class.getCanonicalName();
    /**
     * Package-private and ordered. Entries are canonical class names, so lookups must use exactly
     * those strings.
     */
    final static String[] fragmentClasses = {
            WelcomeFragment.class.getCanonicalName(),
            LoginFragment.class.getCanonicalName(),
            TermsAndAgreementsActivity.class.getCanonicalName(),
            RegisterFragment.class.getCanonicalName(),
            RequestForgottenPasswordFragment.class.getCanonicalName(),
            CompleteForgottenPasswordFragment.class.getCanonicalName(),
            TutorialFragment.class.getCanonicalName(),
            BeaconOrNotFragment.class.getCanonicalName(),
            SelectBeaconOrNotFragment.class.getCanonicalName()
    };


    private Configuration() {
    }
}
