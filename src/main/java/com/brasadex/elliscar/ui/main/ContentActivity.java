/*
 * Hosts one fragment chosen at run time by class name and keeps the toolbar title in step with
 * whichever fragment is showing. Callers use startActivity to pack the class name and an argument
 * bundle into the intent. onCreate then reads them through initContent and hands them to
 * addContentFragment, which builds the fragment by reflection. Back presses pop fragments before
 * closing the activity, and each back stack change re-reads the title of the fragment now in the
 * container.
 */
package com.brasadex.elliscar.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.common.CustomToolbarActivity;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

public class ContentActivity extends CustomToolbarActivity implements FragmentManager.OnBackStackChangedListener {

    public final static String CONTENT_TYPE_KEY = "content_key";
    public final static String DATA_BUNDLE_KEY = "data_bundle_key";
    public final static String FOR_TUTORIAL = "for_tutorial";

    private TextView contentTitle;

    /**
     * Static entry point: fragmentClassName must be the fully qualified name of a BaseMainFragment
     * subclass, and fragmentData, possibly null, becomes that fragment's arguments.
     */
    public static void startActivity(Context context, String fragmentClassName, Bundle fragmentData){

        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra(CONTENT_TYPE_KEY, fragmentClassName);
        intent.putExtra(DATA_BUNDLE_KEY, fragmentData);
        context.startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        contentTitle = (TextView) findViewById(R.id.activity_content_title);

        initContent();
        setSwipeRefreshLayout();

    }

    @Override
    public void onBackPressed () {
        FragmentManager fm = getSupportFragmentManager();
        // One fragment is popped when the back stack has entries. The activity handles back itself
        // only when the back stack is already empty.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            super.onBackPressed ();
        }
    }

    private void initContent(){

        Intent intent = getIntent();

        String contentType = intent.getStringExtra(CONTENT_TYPE_KEY);
        // Without a class name in the intent, the activity opens with no content fragment.
        if(contentType != null){
            addContentFragment(contentType, intent.getBundleExtra(DATA_BUNDLE_KEY));
        }

    }

    public void addContentFragment(String fragmentClassName, Bundle bundle){

        try{
            // Class.forName plus newInstance needs a public no-argument constructor. A wrong name,
            // a missing constructor or a class that is not a BaseMainFragment throws, and the
            // catch below logs and records it, leaving the container without this fragment.
            BaseMainFragment fragment = (BaseMainFragment) Class.forName(fragmentClassName).newInstance();
            fragment.setArguments(bundle);
            setFragment(fragment);
            // The first page adds nothing to the back stack, so onBackStackChanged never shows its title.
            if (fragment.getTitleId() > 0) {
                contentTitle.setText(fragment.getTitleId());
            }
        }catch (Exception exception){
            LogUtils.LOGD(TAG, "addContentFragment: "+exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

    }

    public void setTitleText(String title){

        contentTitle.setText(title);

    }

    public TextView getContentTitle(){

        return contentTitle;

    }

    @Override
    public void onBackStackChanged() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        if(fragment instanceof BaseMainFragment){
            BaseMainFragment baseMainFragment = (BaseMainFragment) fragment;
            int resultTitle = baseMainFragment.getTitleId();
            // Zero or negative ids mean the fragment has no title, so the previous title text
            // stays.
            if(resultTitle > 0) {
                contentTitle.setText(resultTitle);
            }
        }

    }
}
