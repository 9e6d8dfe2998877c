/*
 * Adds a video button to the trip screen. Tapping it sends a link request for the current trip,
 * using the session's user id and password. A response carrying a Link opens the video screen with
 * that URL, and other clicks and responses go to the base class first.
 */
package com.brasadex.elliscar.ui.trips;

import android.os.Bundle;
import android.view.View;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.VideoContentActivity;
import com.brasadex.elliscar.api.VideoLinkRequest;
import com.brasadex.elliscar.ui.common.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class TripFragment extends BaseTripFragment implements View.OnClickListener {
    private static final String TAG = "TripFragment";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.video_image_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first; only the video image id triggers a request
        // here.
        super.onClick(view);
        if (view.getId() == R.id.video_image_view) {
            getVideoLink();
        }
    }

    private void getVideoLink() {
        String userId = getSession().getUserID();
        String password = getSession().getPassword();
        // The reply comes back through parseResponse via the shared response and error listeners.
        addRequest(new VideoLinkRequest(userId, password, trip, new BaseFragment.ResponseListener(), new BaseFragment.ErrorListener()));
    }

    @Override
    public void parseResponse(JSONObject responseObject) throws JSONException {
        super.parseResponse(responseObject);
        // isNull is true both for a missing key and for a JSON null, so no screen opens without a
        // link.
        if (!responseObject.isNull("Link")) {
            navigateToVideoScreen(responseObject.getString("Link"));
        }
    }

    private void navigateToVideoScreen(String url) {
        // Opens VideoContentActivity hosting VideoFragment, passing the URL in the fragment's
        // bundle.
        VideoContentActivity.startActivity(
                getContext(),
                VideoFragment.class.getCanonicalName(),
                VideoFragment.getLinkBundle(url));
    }
}
