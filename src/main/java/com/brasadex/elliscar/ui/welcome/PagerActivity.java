/*
 * Navigation callbacks a host implements to move between paged welcome screens.
 */
package com.brasadex.elliscar.ui.welcome;

public interface PagerActivity {
    void onNext();

    void onSkip();

    void moveToFragment(String Key);

    void onReturn();
}
