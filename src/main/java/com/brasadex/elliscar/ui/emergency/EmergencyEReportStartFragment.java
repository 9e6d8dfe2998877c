/*
 * Shows the start screen of the e-report flow: it inflates its layout, looks up three tappable
 * button rows, a title, a subtitle and a set of labels, then gives each label a regular or bold
 * typeface loaded from the app assets. onViewCreated fixes the order of steps: initUI must find
 * the views before setFonts uses them, and only then are the click listeners attached. The first
 * button row moves on to the two-drivers, one-phone report screen through Navigator.
 */
package com.brasadex.elliscar.ui.emergency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.view.CompanyTextView;

/**
 * Its base class's onViewCreated runs first in onViewCreated, before any view lookup here.
 */
public class EmergencyEReportStartFragment extends BaseEmergencyFragment {
    public static final String TAG = "EmergencyEReportStartFragment";
    /**
     * Prefix joined to a font file name to form the asset path, so fonts are read from a fonts
     * directory inside the assets.
     */
    private static final String FONTS_FOLDER = "fonts/";

    /**
     * Layout containers used as buttons; initUI finds them by id and onViewCreated gives them
     * click listeners.
     */
    RelativeLayout btn1;
    RelativeLayout btn2;
    RelativeLayout btn3;

    CompanyTextView title;
    CompanyTextView subtitle;

    /**
     * Count labels inside each button row; setFonts makes all six bold.
     */
    CompanyTextView btn1_driversNr;
    CompanyTextView btn2_driversNr;
    CompanyTextView btn3_driversNr;

    CompanyTextView btn1_phonesNr;
    CompanyTextView btn2_phonesNr;
    CompanyTextView btn3_phonesNr;

    /**
     * Body labels that setFonts styles in pairs; there is no text8, so text7 is paired with text9.
     */
    CompanyTextView text1;
    CompanyTextView text2;
    CompanyTextView text3;
    CompanyTextView text4;
    CompanyTextView text5;
    CompanyTextView text6;
    CompanyTextView text7;
    CompanyTextView text9;
    CompanyTextView text10;
    CompanyTextView text11;
    CompanyTextView text12;
    CompanyTextView text13;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing container still lets the root take its layout parameters.
        return inflater.inflate(R.layout.e_report_fragment_1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setFonts dereferences every field that initUI fills, so swapping these calls would throw
        // a NullPointerException.
        initUI(view);
        setFonts();

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hosting activity is passed so Navigator can switch screens from it.
                Navigator.navigateToEmergencyEReport2Drivers1PhoneFragment(getActivity());
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    /**
     * findViewById returns null for an id missing from e_report_fragment_1, and that null would
     * only surface later in setFonts.
     */
    void initUI(View view) {
        btn1_driversNr = view.findViewById(R.id.btn1_driversNr);
        btn2_driversNr = view.findViewById(R.id.btn2_driversNr);
        btn3_driversNr = view.findViewById(R.id.btn3_driversNr);

        btn1_phonesNr = view.findViewById(R.id.btn1_phonesNr);
        btn2_phonesNr = view.findViewById(R.id.btn2_phonesNr);
        btn3_phonesNr = view.findViewById(R.id.btn3_phonesNr);

        btn1 = view.findViewById(R.id.btn1);
        btn2 = view.findViewById(R.id.btn2);
        btn3 = view.findViewById(R.id.btn3);

        text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        text3 = view.findViewById(R.id.text3);
        text4 = view.findViewById(R.id.text4);
        text5 = view.findViewById(R.id.text5);
        text6 = view.findViewById(R.id.text6);
        text7 = view.findViewById(R.id.text7);
        text9 = view.findViewById(R.id.text9);
        text10 = view.findViewById(R.id.text10);
        text11 = view.findViewById(R.id.text11);
        text12 = view.findViewById(R.id.text12);
        text13 = view.findViewById(R.id.text13);

        title = view.findViewById(R.id.ereport_title);
        subtitle = view.findViewById(R.id.ereport_subtitle);
    }

    /**
     * Both typefaces are read from assets again on each call; within each label pair the first
     * gets regular and the second bold, so text1 is regular and text2 bold.
     */
    void setFonts() {
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Regular.otf");
        Typeface fontBold = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Bold.otf");

        text1.setTypeface(font);
        text2.setTypeface(fontBold);

        text3.setTypeface(font);
        text4.setTypeface(fontBold);

        text5.setTypeface(font);
        text6.setTypeface(fontBold);

        text7.setTypeface(font);
        text9.setTypeface(fontBold);

        text10.setTypeface(font);
        text11.setTypeface(fontBold);

        text12.setTypeface(font);
        text13.setTypeface(fontBold);

        // Title and subtitle reverse the pair rule: the title is bold and the subtitle regular.
        title.setTypeface(fontBold);
        subtitle.setTypeface(font);

        btn1_driversNr.setTypeface(fontBold);
        btn2_driversNr.setTypeface(fontBold);
        btn3_driversNr.setTypeface(fontBold);
        btn1_phonesNr.setTypeface(fontBold);
        btn2_phonesNr.setTypeface(fontBold);
        btn3_phonesNr.setTypeface(fontBold);
    }
}
