/*
 * Shows one grade category's score: a coloured bar, the latest value as a percentage, and a
 * horizontal graph of past values, plus an info dialog and an image share action. The category
 * comes from the arguments bundle set by getScoreFragment. The grade data is read from whichever
 * ScoreFragment is registered in the same fragment manager, so updateView shows 0 until that
 * fragment is found. ScoreFragment calls updateView on every instance when new grades arrive.
 * Sharing renders the share_content layout into a PNG in the cache directory and sends it through
 * a FileProvider content URI.
 */
package com.brasadex.elliscar.ui.main.fragments.score;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.FacebookShareContent;
import com.brasadex.elliscar.model.grades.GradeType;
import com.brasadex.elliscar.model.grades.Grades;
import com.brasadex.elliscar.model.grades.GraphDataModel;
import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.ui.common.CommunicativeScrollHelper;
import com.brasadex.elliscar.ui.common.CommunicativeView;
import com.brasadex.elliscar.ui.drawable.RectangleColorDrawable;
import com.brasadex.elliscar.ui.main.adapters.GraphAdapter;
import com.brasadex.elliscar.ui.view.CommunicativeRecyclerView;
import com.brasadex.elliscar.ui.view.HostHorizontalScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class BaseScoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key shared by getScoreFragment and onViewCreated; both must use it for the type to
     * come back.
     */
    private static final String TYPE_KEY = "type_key";

    private GradeType type;
    private TextView valueTextView;
    private ImageView scoreImageView;
    private GraphAdapter adapter;
    private CommunicativeScrollHelper scrollHelper;
    private Button shareBtn;
    private LinearLayout shareView;

    public BaseScoreFragment() {
    }

    /**
     * Creating pages through this factory puts the type into the fragment arguments, which the
     * framework restores when it recreates the fragment.
     */
    public static BaseScoreFragment getScoreFragment(GradeType type) {
        BaseScoreFragment fragment = new BaseScoreFragment();

        Bundle args = new Bundle();
        args.putSerializable(TYPE_KEY, type);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The type stays null if the bundle lacks the key, and the analytics block below is
        // skipped in that case.
        type = (GradeType) getArguments().getSerializable(TYPE_KEY);

        //Log the firebase analytics event and the LOGD
        if (type != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened score fragment for " + BaseScoreFragment.this.getString(type.getNameId()));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            LogUtils.LOGD(TAG, "Opened score fragment for " + BaseScoreFragment.this.getString(type.getNameId()));
        }

        shareView = (LinearLayout) view.findViewById(R.id.share_content);

        valueTextView = (TextView) view.findViewById(R.id.score_text_view_value);
        scoreImageView = (ImageView) view.findViewById(R.id.score_image_view);
        shareBtn = (Button) view.findViewById(R.id.shareBtn);

        ImageView scoreInfo = (ImageView) view.findViewById(R.id.score_info);
        scoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayAlert();
            }
        });


        CommunicativeRecyclerView graph = (CommunicativeRecyclerView) view.findViewById(R.id.graph);
        graph.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new GraphAdapter();
        graph.setAdapter(adapter);

        HostHorizontalScrollView scrollView = (HostHorizontalScrollView) view.findViewById(R.id.scroll_view);
        scrollView.setLayoutBackground(R.color.fragment_information_background);
        scrollView.setBarColorRes(R.color.graph);
        // updateView calls updateScrollSize on this helper, so it must be built before updateView
        // runs below.
        scrollHelper = new CommunicativeScrollHelper(scrollView, new CommunicativeView[]{graph}, true);

        // Any failure while filling the view is logged and swallowed, so the page still opens
        // showing the 0 placeholder.
        try {
            updateView();
        } catch (Exception e) {
            LogUtils.LOGD("something happened", e.toString());
            e.printStackTrace();
        }

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(shareView);
            }
        });

    }

    private void shareImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The snapshot is copied into a new bitmap before the cache is turned off, so the image no
        // longer depends on the view's cache.
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        //Save bitmap
        try{
            File path = new File(getActivity().getCacheDir(), "images");
            path.mkdirs();
            // The name is the same every time, so each share overwrites the previous image.
            String fileName = "image.png";
            FileOutputStream fOut = new FileOutputStream(path + "/" + fileName);
            // Compress image
            b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            // Points at the same cacheDir/images/image.png just written; the authority string must
            // match a FileProvider the app declares, or getUriForFile throws.
            File imagesDir = new File(getActivity().getCacheDir(), "images");
            File imageFile = new File(imagesDir, fileName);
            Uri contentUri = FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.app_file_provider), imageFile);
            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app
                // The MIME type is resolved from the content URI rather than written out, so it
                // follows the file's extension.
                shareIntent.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
            }
        }catch (IOException e){
            // On a write failure only the stack trace is printed and no chooser is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * getDisplayLanguage returns the language name in the default locale's own language, so only
     * locales whose name reads "English" get the English button and every other locale gets the
     * French one.
     */
    private Drawable getLocaleFbShareButton() {
        if (Locale.getDefault().getDisplayLanguage().contains("English")) {
            return ContextCompat.getDrawable(getActivity(), R.drawable.fb_share_button_en);
        }
        return ContextCompat.getDrawable(getActivity(), R.drawable.fb_share_button_fr);
    }

    /**
     * The image and the text are reset first, so "0" stays visible when no ScoreFragment is found.
     * The shown value is the last y point times 100 with one decimal; for example 0.873 becomes
     * "87.3". An empty point array would throw, which both callers catch.
     */
    public void updateView() throws Exception  {
        scoreImageView.setImageDrawable(new RectangleColorDrawable(getResources().getIntArray(R.array.score_colors_3)));
        valueTextView.setText(String.valueOf(0));

        // Parent grades are read on every call, so pages see the latest list held by
        // ScoreFragment.
        ScoreFragment parentFragment = findScoreFragment();
        if (parentFragment != null) {
            List<Grades> gradeList = parentFragment.getGrades();

            GraphDataModel dataModel = new GraphDataModel(type, gradeList);
            adapter.setDataModel(dataModel);

            double[] yPoints = dataModel.getyPoints();


            if (yPoints != null) {
                valueTextView.setText(String.format(Locale.getDefault(), "%.1f", 100d * yPoints[yPoints.length - 1]));
            }

            scrollHelper.updateScrollSize();
        }
    }

    /**
     * The grade type's name is passed for both constructor arguments, and the share image is the
     * same share_content view.
     */
    private FacebookShareContent getShareContent() {
        FacebookShareContent facebookShareContent = new FacebookShareContent(getString(type.getNameId()), getString(type.getNameId()));
        facebookShareContent.setImage(shareView);
        return facebookShareContent;
    }


    /**
     * Searches only fragments registered with this fragment's manager and returns the first
     * ScoreFragment, or null if there is none.
     */
    private ScoreFragment findScoreFragment() {
        List<Fragment> fragmentList = getFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof ScoreFragment) {
                return (ScoreFragment) fragment;
            }
        }
        return null;
    }

    private void displayAlert(){
        InfoAlertDialog alert;
        // Each grade type opens its own title and text; LOOK uses the speed strings, and any value
        // without a case falls back to the general score text.
        switch (type){
            case LOOK:
                alert = new InfoAlertDialog(getContext(), getString(R.string.speed_score_info_title), getString(R.string.speed_score_info));
                break;
            case ACCELERATION:
                alert = new InfoAlertDialog(getContext(), getString(R.string.acceleration_score_info_title), getString(R.string.acceleration_score_info));
                break;
            case BRAKING:
                alert = new InfoAlertDialog(getContext(), getString(R.string.braking_score_info_title), getString(R.string.braking_score_info));
                break;
            case TURN:
                alert = new InfoAlertDialog(getContext(), getString(R.string.turn_score_info_title), getString(R.string.turn_score_info));
                break;
            case LANE_CHANGE:
                alert = new InfoAlertDialog(getContext(), getString(R.string.lane_change_score_info_title), getString(R.string.lane_change_score_info));
                break;
            case INATTENTION:
                alert = new InfoAlertDialog(getContext(), getString(R.string.inattention_score_info_title), getString(R.string.inattention_score_info));
                break;
            case ECO_DRIVING:
                alert = new InfoAlertDialog(getContext(), getString(R.string.eco_driving_score_info_title), getString(R.string.eco_driving_score_info));
                break;
            default:
                alert = new InfoAlertDialog(getContext(), getString(R.string.general_score_info_title), getString(R.string.general_score_info));
                break;
        }
        alert.show();
    }

}
