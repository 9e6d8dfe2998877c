/*
 * Welcome page asking a yes/no question. Yes moves the PagerActivity flow to
 * SelectBeaconOrNotFragment; no opens an information dialog that its OK button closes.
 * ParallaxView treats this page specially: leaving it always slides the next page in from the
 * right.
 */
package com.brasadex.elliscar.ui.welcome;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.welcome.fragments.BasePagerFragment;

public class BeaconOrNotFragment extends BasePagerFragment{

    @Override
    public int[] getViewIdsForOnClick() {
        return new int[]{R.id.yes, R.id.no};
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_beacon_welcome;
    }

    @Override
    public String getPreviousFragmentName() {
        // Back navigation from this page goes to the activity named here, not to another pager
        // page.
        return TermsAndAgreementsActivity.class.getCanonicalName();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);
        ImageView imageView = (ImageView) view.findViewById(R.id.tuto1a);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yes) {
            getWelcomeActivity().moveToFragment(SelectBeaconOrNotFragment.class.getCanonicalName());
        }
        if(v.getId() == R.id.no){
            final InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getActivity(),
                    getResources().getString(R.string.beacon_welcome_dialog_title),
                    getResources().getString(R.string.beacon_welcome_dialog_desc));

            // The OK button is looked up in the dialog's own layout; its listener only dismisses
            // the dialog.
            infoAlertDialog.findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoAlertDialog.dismiss();
                }
            });
        }
    }

}
