/*
 * Fragment that shows a captured photo with a text field, and its arguments pick one of two modes.
 * In odometer mode it takes a numeric reading, saves it locally and posts it with the image
 * through OdometerRequest, driving a progress circle until it removes itself and tells the host.
 * In checkup mode it writes the description and image to shared preferences under the photo's id,
 * reports that id to the host through VehicleCheckUp, and removes itself. desc is kept in step
 * with the text field by a TextWatcher. A type matching neither activity TAG sets up neither
 * button.
 */
package com.brasadex.elliscar.ui.Tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.jorgecastilloprz.listeners.FABProgressListener;
import com.google.gson.Gson;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.Tools.ToolsAPI.OdometerRequest;
import com.brasadex.elliscar.ui.Tools.ToolsAPI.OdometerResponse;
import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.ui.emergency.TypeKit;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

public class CheckupPhotoDialog extends BaseFragment {

    private static final String TAG = CheckupPhotoDialog.class.getSimpleName();

    private TextView title;
    private TextView subTitle;
    private ImageView photo;
    private EditText text;
    private Button submit;
    /**
     * Used only when no arguments bundle is given; with a bundle it takes the "id" string, which
     * may be null.
     */
    private String id = "1";
    /**
     * Null until the first edit of the text field, then always the field's full current text.
     */
    private String desc;
    /**
     * Lets the anonymous listeners name this fragment when removing it, since this inside them is
     * the listener.
     */
    private Fragment me;
    private Activity activity;
    private FABProgressCircle mProgress;
    private String beaconMinor, beaconMajor;
    /**
     * Set by the first goBack call so that later calls return at once.
     */
    private boolean mLeaving;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.checkup_photo_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        me = this;
        activity = getActivity();
        title = (TextView) view.findViewById(R.id.dialog_title);
        subTitle = (TextView) view.findViewById(R.id.dialog_subtitle);
        photo = (ImageView) view.findViewById(R.id.photo);
        text = (EditText) view.findViewById(R.id.photo_desc);
        submit = (Button) view.findViewById(R.id.photo_submit);
        mProgress = (FABProgressCircle) view.findViewById(R.id.fabProgressCircle);

        title.setTypeface(new TypeKit(getActivity()).AvenirBold());
        subTitle.setTypeface(new TypeKit(getActivity()).AvenirBold());
        text.setTypeface(new TypeKit(getActivity()).AvenirRegular());


        // Only onTextChanged acts; it copies the whole text on every change, so desc never holds a
        // partial edit.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                desc = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Bundle args = getArguments();
        if (args != null) {
            id = args.getString("id");
            final String base64 = args.getString("base64");
            beaconMajor = args.getString("beaconMajor");
            beaconMinor = args.getString("beaconMinor");
            // The photo is decoded and shown only when all four values are present; the mode setup
            // below runs either way.
            if (id != null && base64 != null && beaconMajor != null && beaconMinor != null) {
                LogUtils.LOGD(TAG, id + " " + desc + " base64: " + base64.length());

                photo.setImageBitmap(base64ToBm(base64));
            }

            // The arguments must contain type. It is compared, ignoring case, with each activity's
            // TAG to pick the mode.
            String type = args.getString("type");
            if (type.equalsIgnoreCase(OdometerActivity.TAG)) {
                submit.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                // Pins the text field to the left of the progress circle and to the parent's
                // bottom, replacing the layout rules from the XML.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.LEFT_OF, R.id.fabProgressCircle);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                text.setLayoutParams(params);

                title.setVisibility(View.VISIBLE);
                title.setText(getResources().getString(R.string.tools_odom));
                text.setInputType(InputType.TYPE_CLASS_NUMBER);
                text.setHint("Enter odometer reading ...");
                // Together with the number input type this allows at most seven digits, so the
                // largest reading is 9999999.
                text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});

                mProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blocks repeat taps while a submission is pending. It is re-enabled on
                        // empty input, a network error, an error reply, or after the
                        // success animation.
                        mProgress.setClickable(false);
                        LogUtils.LOGD(TAG, text.getText().toString().length() + "sizebase64 size: " + base64.length());

                        // An empty field shows a warning and re-enables the circle; any other
                        // input is saved and submitted.
                        if (text.getText().toString().length() > 0) {

                            // Saved before the request is sent, so the reading stays stored even
                            // when the server rejects it.
                            SharedPreferencesUtils.updateStringPrefs("odometer_reading",desc);

                            // Sends the image captured from the arguments together with the typed
                            // reading.
                            setOdometerSubmit(getSession().getUserID(), getSession().getPassword(), beaconMinor, beaconMajor, base64, text.getText().toString());

                        } else {
                            new InfoAlertDialog(getActivity(), getResources().getString(R.string.odom_warning_title), getResources().getString(R.string.odom_warning_desc)).show();
                            mProgress.setClickable(true);
                        }
                    }
                });
            } else if (type.equalsIgnoreCase(VehicleCheckupActivity.TAG)) {
                submit.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Same layout as odometer mode, but anchored to the submit button instead of the
                // progress circle.
                params.addRule(RelativeLayout.LEFT_OF, R.id.photo_submit);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                text.setLayoutParams(params);

                title.setVisibility(View.VISIBLE);
                subTitle.setVisibility(View.VISIBLE);
                // For example, id "2" gives the subtitle "Image 2/4".
                subTitle.setText("Image " + id + "/4");
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores one record per photo id, with the parts joined by "</>". For
                        // example, id "2", desc "dent" and image "XYZ" give key health_items_2 and
                        // value "2</>dent</>XYZ". If nothing was typed, desc is null and the
                        // concatenation writes the text null.
                        SharedPreferencesUtils.updateStringPrefs("health_items_" + id, "" + id + "</>" + desc + "</>" + formatImageStr(base64));
                        ((VehicleCheckUp) activity).vehicleCheckUpFinished(id);
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).remove(me).commit();

                    }
                });
            }

        }
    }

    /**
     * Uses the default Base64 flags. BitmapFactory returns null when the bytes are not a decodable
     * image, and passing null to setImageBitmap leaves the view empty.
     */
    private Bitmap base64ToBm(String encodedString) {
        byte[] decodeString = Base64.decode(encodedString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
    }

    /**
     * Drops the first 14 characters and the last one. For example, "data/type:png,XYZ;" becomes
     * "XYZ"; any other string is returned unchanged.
     */
    private String formatImageStr(String img) {
        if (img.startsWith("data/type:png"))
            return img.substring(14, img.length() - 1);
        else return img;

    }

    /**
     * Reads the pixel width from the default display's metrics; getScreenH reads the height the
     * same way.
     */
    private int getScreenW() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private int getScreenH() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Reached both from a tap and from the 200 ms timer after success; the flag lets only the
     * first call remove the fragment and notify the host. The host must be an OdometerActivity.
     */
    private void goBack() {
        if (mLeaving) return;
        mLeaving = true;
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).remove(me).commit();

        ((OdometerActivity) activity).odomReadingFinished();
    }

    /**
     * Credentials come from getSession(), while minor, major, base64 and reading are taken from
     * the arguments. The reply is parsed with Gson into OdometerResponse and branches to success,
     * an error reply, or a network failure.
     */
    public void setOdometerSubmit(String id, final String userPassword, String minor, String major, String base64, String reading) {
        mProgress.show();
        addRequest(new OdometerRequest(getSession().getUserID(), getSession().getPassword(), minor, major, base64, reading, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseStr) {

                        LogUtils.LOGD(TAG, responseStr);
                        OdometerResponse response = new Gson().fromJson(responseStr, OdometerResponse.class);
                        if (!response.isError()) {
                            mProgress.beginFinalAnimation();
                            // The listener is attached right after the final animation starts and
                            // runs when that animation ends.
                            mProgress.attachListener(new FABProgressListener() {
                                @Override
                                public void onFABProgressAnimationEnd() {

                                    mProgress.hide();
                                    mProgress.setClickable(true);
                                    // After success a tap leaves the screen instead of submitting
                                    // again.
                                    mProgress.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            goBack();
                                        }
                                    });

                                    // Volley delivers responses on the main thread, so this
                                    // Handler posts there; goBack runs after 200 ms unless a tap
                                    // got there first.
                                    android.os.Handler mHandler = new android.os.Handler();
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            goBack();
                                        }
                                    }, 200);
                                }
                            });
                        }
                        else{
                            // Error reply: the circle is hidden and a dialog is shown only for the
                            // one message checked below.
                            mProgress.hide();
                            String errorMessage = response.getErrorMessage();
                            // Exact server text, ignoring case. Only this message gets a dialog;
                            // any error re-enables the button.
                            if("Inconsistency in odometer!!".equalsIgnoreCase(errorMessage)){
                                new InfoAlertDialog(getActivity(), getResources().getString(R.string.odom_inconsistency_title), getResources().getString(R.string.odom_inconsistency_desc)).show();
                            }
                            mProgress.setClickable(true);
                        }

                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network or HTTP failure: it is only logged, with no dialog, and the
                        // circle can be tapped again to retry.
                        LogUtils.LOGD(TAG, error.toString());
                        mProgress.hide();
                        mProgress.setClickable(true);
                    }
                }


        ));
        mProgress.show();
    }

    /**
     * Host callback for checkup mode; it receives the id of the photo just stored.
     */
    public interface VehicleCheckUp {
        void vehicleCheckUpFinished(String id);
    }

    /**
     * Implemented by OdometerActivity, but goBack calls odomReadingFinished through an
     * OdometerActivity cast rather than through this interface.
     */
    public interface OdomReading {
        void odomReadingFinished();
    }
}
