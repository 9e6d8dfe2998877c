/*
 * Hosts a single content fragment chosen at run time by class name. startActivity packs the
 * fragment's fully qualified class name and its argument bundle into the intent. onCreate reads
 * them back, builds the fragment by reflection and puts it in the container on the back stack.
 * Back presses pop fragments and close the activity only when the stack is empty.
 */
package com.brasadex.elliscar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.ui.common.UserActivity;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

public class VideoContentActivity extends UserActivity {

    private static final String VIDEO_CONTENT_TYPE_KEY = "video_content_key";
    private static final String LINK_BUNDLE_KEY = "link_bundle_key";

    /**
     * contentType must name a BaseMainFragment subclass with a public no-argument constructor,
     * since it is instantiated with Class.forName.
     */
    public static void startActivity(Context context, String contentType, Bundle linkBundle) {
        Intent intent = new Intent(context, VideoContentActivity.class);
        intent.putExtra(VIDEO_CONTENT_TYPE_KEY, contentType);
        intent.putExtra(LINK_BUNDLE_KEY, linkBundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_content);

        initContent();
    }



    private void initContent() {
        Intent intent = getIntent();
        String contentKey = intent.getStringExtra(VIDEO_CONTENT_TYPE_KEY);
        // Without a class name no fragment is added and the container stays empty.
        if (contentKey != null) {
            Bundle linkBundle = intent.getBundleExtra(LINK_BUNDLE_KEY);
            addContentFragment(contentKey, linkBundle);
        }
    }

    private void addContentFragment(String fragmentClassName, Bundle linkBundle) {
        try {
            // A missing class, a class that is not a BaseMainFragment, or one without an
            // accessible no-argument constructor all land in the catch. There they are reported to
            // Crashlytics and leave the screen empty.
            BaseMainFragment fragment = (BaseMainFragment) Class.forName(fragmentClassName).newInstance();
            fragment.setArguments(linkBundle);
            setFragment(fragment);
        }  catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void setFragment(BaseMainFragment fragment) {
        String tag = fragment.getClass().getSimpleName();

        getSupportFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .replace(getFragmentContainerId(), fragment, tag)
                .commitAllowingStateLoss();

    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The pop is synchronous, so the count below already reflects it. With only the initial
        // fragment, one press empties the stack and closes the activity.
        fragmentManager.popBackStackImmediate();

        if (fragmentManager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }
    }

    public int getFragmentContainerId() {
        return R.id.activity_video_content_container;
    }
}
