/*
 * Shows one badge passed in the fragment's arguments: its title goes in the host activity's
 * header, along with its level title, message and icon. Badges above level zero also get a share
 * button. Sharing renders the general_view layout into a bitmap, saves it as a PNG in the app
 * cache, and hands a FileProvider content URI to whichever app the user picks in the system
 * chooser. getDataBundle builds the arguments that initBadge reads back. Opening the view also
 * logs an analytics event.
 */
package com.brasadex.elliscar.ui.main.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.FacebookShareContent;
import com.brasadex.elliscar.model.badges.Badge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class BadgeFragment extends BaseMainFragment implements View.OnClickListener {

    private static final String BADGE_KEY = "badge";
    private Badge badge;
    private RelativeLayout shareContent;
    private LinearLayout shareView;
    Button shareBtn;
    /**
     * Packs the badge under BADGE_KEY as a Serializable; pass the result to setArguments before
     * the fragment is shown.
     */
    public static Bundle getDataBundle(Badge badge) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BADGE_KEY, badge);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_badge, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened badge fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        initBadge(view);
    }

    private void initBadge(View view) {
        Bundle bundle = getArguments();

        // The fragment must be created with arguments from getDataBundle; a bundle without the
        // badge key only ends setup early below.
        badge = (Badge) bundle.getSerializable(BADGE_KEY);

        if (badge == null) {
            // Without a badge, the views keep their layout defaults and the share button stays
            // visible with no listener.
            return;
        }

        // getContentActivity casts the host, so this step needs a ContentActivity host.
        getContentActivity().setTitleText(badge.getTitle());
        shareBtn = (Button) view.findViewById(R.id.shareBtn);
        // Only badges with a level above zero can be shared. At level zero the button is set to
        // GONE, so it also takes no space in the layout.
        if (badge.getLevel() > 0) {
            shareContent = view.findViewById(R.id.content);
            shareView = (LinearLayout) view.findViewById(R.id.general_view);

            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareImage(shareView);

                }
            });
        } else {
            shareBtn.setVisibility(View.GONE);

        }

        ((TextView) view.findViewById(R.id.fragment_badge_massage_title)).setText(badge.getLevelTitle());
        ((TextView) view.findViewById(R.id.fragment_badge_value)).setText(badge.getMessage());
        ((ImageView) view.findViewById(R.id.fragment_badge_icon)).setImageResource(badge.getIconId());
    }

    @Override
    public void onClick(View view) {
    }


    private Drawable getLocaleFbShareButton() {
        Locale locale = Locale.getDefault();
        if (locale.getDisplayLanguage().contains("English")) {
            return ContextCompat.getDrawable(getActivity(), R.drawable.fb_share_button_en);
        } else {
            return ContextCompat.getDrawable(getActivity(), R.drawable.fb_share_button_fr);
        }
    }

    private FacebookShareContent getShareContent() {
        final FacebookShareContent facebookShareContent = new FacebookShareContent(badge.getTitle(),
                badge.getMessage());
        facebookShareContent.setImage(getShareBitmap());
        return facebookShareContent;
    }

    private Bitmap getShareBitmap() {
        final TextView nameTextView = getContentActivity().getContentTitle();
        Bitmap bitmap = Bitmap.createBitmap(nameTextView.getWidth(),
                shareContent.getHeight() + nameTextView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        nameTextView.draw(canvas);
        canvas.translate(0, nameTextView.getHeight());
        shareContent.draw(canvas);
        return bitmap;
    }


    private void shareImage(LinearLayout myscreen) {

        // Building the drawing cache renders the view's current state; the view must already be
        // laid out, which holds by the time its share button can be tapped.
        myscreen.setDrawingCacheEnabled(true);
        myscreen.buildDrawingCache();
        // The cache is copied into b before it is disabled, because disabling the cache releases
        // the cached bitmap.
        Bitmap b = Bitmap.createBitmap(myscreen.getDrawingCache());
        myscreen.setDrawingCacheEnabled(false);
        try {
            File file = new File(getActivity().getCacheDir(), "images");
            // The result of mkdirs is ignored: an existing directory is fine, and a failure
            // surfaces as an IOException from the stream below.
            file.mkdirs();
            // The file name is fixed, so each share overwrites the previous image.
            FileOutputStream fOut = new FileOutputStream(file + "/image.png");
            // PNG is lossless, so the quality value of 100 is ignored.
            b.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            fOut.close();

            File imagePath = new File(getActivity().getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            // The authority comes from R.string.app_file_provider. It must match a FileProvider
            // declared for the app, with a path covering cache/images; otherwise getUriForFile
            // throws an IllegalArgumentException, which the IOException handler below does not
            // catch.
            Uri contentUri = FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.app_file_provider), newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                // FileProvider derives the MIME type from the file extension, so this resolves to
                // image/png.
                shareIntent.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
            }
        } catch (IOException e) {
            // On a write failure the stack trace is printed and no chooser opens.
            e.printStackTrace();
        }
    }
}
