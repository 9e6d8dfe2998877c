/*
 * Screen of four text buttons built on BaseEmergencyFragment: it relabels the two top buttons,
 * hides the two bottom ones and handles their clicks. The handlers are package-private so the
 * binding class in this package can call them. Top-left opens the constat screen through
 * Navigator; the other three show the coming_soon string as a toast.
 */
package com.brasadex.elliscar.ui.emergency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.utils.CommonUtils;

public class EmergencyReportFragment extends BaseEmergencyFragment {

    public static final String TAG = EmergencyReportFragment.class.getSimpleName();
    private static final String FONTS_FOLDER = "fonts/";
    static final int REQUEST_IMAGE_CAPTURE = 4;
    static final int PERMISSION_CAMERA = 41;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topLeftButton.setText(R.string.fragment_emergency_report_e_reprot);
        topLeftButton.setTypeface(getTypeFace());
        topRightButton.setText(R.string.fragment_emergency_report_help);
        topRightButton.setTypeface(getTypeFace());
        // INVISIBLE keeps the bottom buttons' space in the layout; they still get the typeface so
        // they match if made visible.
        botRightButton.setVisibility(View.INVISIBLE);
        botRightButton.setTypeface(getTypeFace());
        botLeftButton.setVisibility(View.INVISIBLE);
        botLeftButton.setTypeface(getTypeFace());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick(R.id.textView1)
    void onTopLeftButtonClick() {
        Navigator.navigateToConstatScreen(getActivity());
    }

    @OnClick(R.id.textView2)
    void onTopRightButtonClick() {
        CommonUtils.showToast(getString(R.string.coming_soon));
    }

    @OnClick(R.id.textView3)
    void onBotLeftButtonClick() {
        CommonUtils.showToast(getString(R.string.coming_soon));
    }

    @OnClick(R.id.textView4)
    void onBotRightButtonClick() {
        CommonUtils.showToast(getString(R.string.coming_soon));
    }

    /**
     * Loads the first entry of the fonts string array from the fonts asset folder. The fragment
     * must be attached, since getActivity is null otherwise. A new Typeface is created on each of
     * the four calls.
     */
    private Typeface getTypeFace() {

        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        return Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + fonts[0]);
    }
}
