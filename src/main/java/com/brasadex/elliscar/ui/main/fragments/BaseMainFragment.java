/*
 * Base for fragments hosted in ContentActivity. It gives typed access to the host, stops the
 * loading animation on pause, and supplies a default title id of -1.
 */
package com.brasadex.elliscar.ui.main.fragments;

import androidx.annotation.NonNull;

import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.ui.main.ContentActivity;

public abstract class BaseMainFragment extends BaseFragment {

    protected ContentActivity getContentActivity(){
        // Throws a ClassCastException if the fragment is attached to any other activity type.
        return (ContentActivity) getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped on every pause so that no loading animation keeps running while the fragment is
        // paused.
        stopLoadingAnimation();
    }

    public int getTitleId() {
        return -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
