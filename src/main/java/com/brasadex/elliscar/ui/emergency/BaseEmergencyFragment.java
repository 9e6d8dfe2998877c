/*
 * Builds a screen of four text buttons inside a relative layout and binds them with ButterKnife.
 * After the first layout pass it gives each button half the container's width and half its height,
 * minus a 5 dp margin. Each button gets the font named by the first entry of a string-array
 * resource, loaded from the assets folder. The unbinder saved in onCreateView is released in
 * onDestroyView, so the bound fields are usable only between those two calls.
 * showNumbersUnavailable stops the loading animation and shows a no-connection toast.
 */
package com.brasadex.elliscar.ui.emergency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brasadex.elliscar.App;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.CommonUtils;

public class BaseEmergencyFragment extends BaseMainFragment {


    private static final String FONTS_FOLDER = "fonts/";

    /**
     * Margin in dp, taken off each half-size; it is converted to pixels through CommonUtils.dpToPx
     * on every use.
     */
    private static final int PADDING = 5;

    @BindView(R.id.textView1)
    TextView topLeftButton;

    @BindView(R.id.textView2)
    TextView topRightButton;

    @BindView(R.id.textView3)
    TextView botLeftButton;

    @BindView(R.id.textView4)
    TextView botRightButton;

    @BindView(R.id.emergency_layout)
    RelativeLayout relativeLayout;

    private Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_emergency, container, false);
        unbinder = ButterKnife.bind(this, view);
        // getWidth and getHeight return 0 until the layout has been measured, so sizing has to
        // wait for this callback.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                // Removing the listener first makes sizing run only once, because setting new
                // sizes would trigger another global layout.
                relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setButtonsSize();
                // Changed layout params take effect only after a new layout pass, so one is
                // requested here.
                view.requestLayout();
            }
        });

        // Each call reads the resource array again and creates a new Typeface from the asset.
        topLeftButton.setTypeface(getTypeFace());
        topRightButton.setTypeface(getTypeFace());
        botLeftButton.setTypeface(getTypeFace());
        botRightButton.setTypeface( getTypeFace());


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding twice throws IllegalStateException, so the field is cleared after the first
        // unbind and later calls skip it.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * For a request of the emergency numbers that failed: the spinner stops and the driver is told
     * that no number could be fetched.
     */
    void showNumbersUnavailable() {
        stopLoadingAnimation();
        CommonUtils.showToast(App.getContext().getString(R.string.no_connexion_found));
    }

    private void setButtonsSize() {
        // For example, with a 1000×800 px layout and dpToPx(5) equal to 10 px, each button gets
        // 390 px of height and 490 px of width.
        int childHeight = relativeLayout.getHeight() / 2 - CommonUtils.dpToPx(PADDING);
        int childWidth = relativeLayout.getWidth() / 2 - CommonUtils.dpToPx(PADDING);

        topLeftButton.getLayoutParams().height= childHeight;
        topLeftButton.getLayoutParams().width= childWidth;

        topRightButton.getLayoutParams().height= childHeight;
        topRightButton.getLayoutParams().width= childWidth;

        botRightButton.getLayoutParams().height= childHeight;
        botRightButton.getLayoutParams().width= childWidth;

        botLeftButton.getLayoutParams().height= childHeight;
        botLeftButton.getLayoutParams().width= childWidth;
    }


    private Typeface getTypeFace()
    {
        // getActivity() must be non-null here, which holds while this is called from onCreateView.
        // An empty fonts array would throw ArrayIndexOutOfBoundsException.
        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        return Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + fonts[0]);
    }
}
