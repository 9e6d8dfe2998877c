/*
 * Plays a video link in a WebView. A caller builds the fragment's arguments with getLinkBundle;
 * onViewCreated logs an analytics event, reads the link into videoLink, then sets up the WebView
 * and queues the page load. The pause, resume and destroy overrides all use videoWebView, so they
 * expect onViewCreated to have run first.
 */
package com.brasadex.elliscar.ui.trips;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

public class VideoFragment extends BaseMainFragment {

    private static final String LINK_TAG = "Link";

    private String videoLink;
    private WebView videoWebView;

    /**
     * Stores the link under LINK_TAG, the same key initData reads back.
     */
    public static Bundle getLinkBundle(String link) {
        Bundle bundle = new Bundle();
        bundle.putString(LINK_TAG, link);
        return bundle;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened trip video fragment");
        // mFirebaseAnalytics is inherited from BaseMainFragment; the event is logged on each view
        // creation, including when the view is recreated.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        initData();
        // initData must come first, since initVideo is handed videoLink as its argument.
        initVideo(view, videoLink);
    }

    private void initData() {
        // Requires arguments to be set; with no link under LINK_TAG, videoLink keeps its earlier
        // value, which is null on a first creation.
        if (getArguments().getString(LINK_TAG) != null) {
            videoLink = getArguments().getString(LINK_TAG);
        }
    }

    private void initVideo(@NonNull View view, final String link) {
        videoWebView = view.findViewById(R.id.fragment_video_web_view);
        videoWebView.setWebChromeClient(new WebChromeClient());
        videoWebView.getSettings().setJavaScriptEnabled(true);
        videoWebView.getSettings().setLoadWithOverviewMode(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices keep their
        // default of needing a tap before media plays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        videoWebView.post(new Runnable() {
            @Override
            public void run() {
                videoWebView.loadUrl(link);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        videoWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoWebView.onResume();
    }

    @Override
    public void onDestroy() {
        // The WebView is cleared, including its disk cache, and destroyed before super.onDestroy;
        // the field is nulled so the destroyed instance is not reused.
        videoWebView.clearCache(true);
        videoWebView.destroy();
        videoWebView = null;
        super.onDestroy();
    }
}
