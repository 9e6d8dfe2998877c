/*
 * Shows the first page of the e-report intro pager: it inflates its layout, looks up a title, a
 * description and three option labels, and gives the title a bold face and the others a regular
 * one. onViewCreated calls initUI before setFonts because setFonts reads the fields that initUI
 * sets.
 */
package com.brasadex.elliscar.ui.emergency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.view.CompanyTextView;

/**
 * EmergencyEReportSwipeScreen creates this page with the no-argument constructor and places it at
 * pager position 0.
 */
public class EmergencyEReportSwipeFragmentFirst extends BaseMainFragment {
    public static final String TAG = "EmergencyEReportSwipeFragmentFirst";
    private static final String FONTS_FOLDER = "fonts/";

    CompanyTextView title;
    CompanyTextView subtitle;

    CompanyTextView option1;
    CompanyTextView option2;
    CompanyTextView option3;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.e_report_fragment_swipe_first, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        setFonts();
    }

    private void initUI(View view){
        title = view.findViewById(R.id.swipe_title);
        subtitle = view.findViewById(R.id.swipe_desc1);

        // This page uses ids swipecircle1 to 3; the second page shares swipe_title and swipe_desc1
        // but uses swipecircle4 to 6.
        option1 = view.findViewById(R.id.swipecircle1);
        option2 = view.findViewById(R.id.swipecircle2);
        option3 = view.findViewById(R.id.swipecircle3);
    }

    /**
     * Runs from onViewCreated, so both typefaces are loaded again each time the view is rebuilt.
     */
    private void setFonts() {
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Regular.otf");
        Typeface fontBold = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Bold.otf");
        title.setTypeface(fontBold);
        subtitle.setTypeface(font);
        option1.setTypeface(font);
        option2.setTypeface(font);
        option3.setTypeface(font);
    }
}
