package com.brasadex.elliscar.ui.Tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.Tools.ToolsAPI.VehicleCheckupRequest;
import com.brasadex.elliscar.ui.Tools.ToolsAPI.VehicleCheckupResponse;
import com.brasadex.elliscar.ui.common.BaseActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vehicle checkup: the user takes four photos of the vehicle, adds a comment to each in
 * CheckupPhotoDialog (which stores them as health_items_1..4), then sends them all at once with
 * the beacon extras beaconMajor and beaconMinor.
 */
public class VehicleCheckupActivity extends BaseActivity implements CheckupPhotoDialog.VehicleCheckUp {

    public static final String TAG = VehicleCheckupActivity.class.getSimpleName();

    private static final int[] PHOTO_VIEW_IDS = {R.id.checkup_photo_1, R.id.checkup_photo_2,
            R.id.checkup_photo_3, R.id.checkup_photo_4};

    private String beaconMajor, beaconMinor;
    private ImageView[] photoViews = new ImageView[PHOTO_VIEW_IDS.length];
    /**
     * Steps whose photo and comment have been saved, by index (id - 1).
     */
    private boolean[] finished = new boolean[PHOTO_VIEW_IDS.length];
    private Button mSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_checkup);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            beaconMajor = extras.getString("beaconMajor");
            beaconMinor = extras.getString("beaconMinor");
        }

        for (int i = 0; i < PHOTO_VIEW_IDS.length; i++) {
            final int step = i + 1;
            photoViews[i] = (ImageView) findViewById(PHOTO_VIEW_IDS[i]);
            photoViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto(step);
                }
            });
        }

        mSend = (Button) findViewById(R.id.checkup_send);
        mSend.setEnabled(false);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCheckup();
            }
        });
    }

    /**
     * The camera app returns a small picture in the "data" extra; the request code is the step.
     */
    private void takePhoto(int step) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, step);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode < 1 || requestCode > PHOTO_VIEW_IDS.length || resultCode != RESULT_OK
                || data == null || data.getExtras() == null) {
            return;
        }
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            return;
        }
        photoViews[requestCode - 1].setImageBitmap(bitmap);
        showPhotoDialog(String.valueOf(requestCode), toBase64(bitmap));
    }

    private String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Same quality as the odometer photo, to keep the stored string small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    private void showPhotoDialog(String id, String base64) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("base64", base64);
        bundle.putString("type", TAG);
        bundle.putString("beaconMajor", beaconMajor);
        bundle.putString("beaconMinor", beaconMinor);
        CheckupPhotoDialog f = new CheckupPhotoDialog();
        f.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.checkup_photo_dialog, f)
                .commit();
    }

    /**
     * Called by CheckupPhotoDialog once the step's photo and comment are stored. Sending is
     * possible when all four steps are done.
     */
    @Override
    public void vehicleCheckUpFinished(String id) {
        LogUtils.LOGD(TAG, "Checkup step finished: " + id);
        int index = Integer.parseInt(id) - 1;
        finished[index] = true;
        boolean allFinished = true;
        for (boolean done : finished) {
            allFinished = allFinished && done;
        }
        mSend.setEnabled(allFinished);
    }

    private void sendCheckup() {
        mSend.setEnabled(false);
        addRequest(new VehicleCheckupRequest(getSession().getUserID(), getSession().getPassword(),
                beaconMajor, beaconMinor, new ResponseListener(), new ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                super.onErrorResponse(error);
                mSend.setEnabled(true);
            }
        }));
    }

    /**
     * Errors never get here: ResponseListener shows them through showError. Success closes the
     * screen.
     */
    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        VehicleCheckupResponse checkupResponse = new Gson().fromJson(response.toString(), VehicleCheckupResponse.class);
        LogUtils.LOGD(TAG, "Checkup sent: " + checkupResponse.getMessage());
        finish();
    }

    @Override
    public void showError(String error) {
        super.showError(error);
        mSend.setEnabled(true);
    }
}
