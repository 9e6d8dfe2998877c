/*
 * Shows the second page of the e-report intro pager: it inflates its own layout, finds a title, a
 * description and three option labels, then sets the title bold and the rest regular. initUI must
 * run before setFonts, since setFonts uses the fields it fills.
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
 * EmergencyEReportSwipeScreen adds this page second, so it sits at pager position 1, where the
 * menu reads cancel and start.
 */
public class EmergencyEReportSwipeFragmentSecond extends BaseMainFragment{
    public static final String TAG = "EmergencyEReportSwipeFragmentSecond";
    private static final String FONTS_FOLDER = "fonts/";

    CompanyTextView title;
    CompanyTextView subtitle;

    CompanyTextView option1;
    CompanyTextView option2;
    CompanyTextView option3;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.e_report_fragment_swipe_second, container, false);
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

        // The option ids continue from the first page's swipecircle1 to 3, while the title and
        // description ids match that page.
        option1 = view.findViewById(R.id.swipecircle4);
        option2 = view.findViewById(R.id.swipecircle5);
        option3 = view.findViewById(R.id.swipecircle6);

    }

    /**
     * Each call reads both font files from assets and applies them only to the fields initUI set.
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
