/*
 * Shows a full-screen camera preview with a guide rectangle sized from screen fractions, takes a
 * photo when the button is pressed, and returns the cropped band as a Base64 JPEG. onViewCreated
 * sizes the overlay, wires one CameraPreview as both the surface callback and the view's listener,
 * and sets up the capture button. The click hides the guides, waits 500 ms, then takes the
 * picture. The picture callback rotates the image 90 degrees and crops the same fractional band
 * the overlay covers. It then stores the encoded string in shared preferences, removes this
 * fragment and notifies the host activity through ScanningFinished.
 */
package com.brasadex.elliscar.ui.Tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.Tools.CameraUtils.CameraPreview;
import com.brasadex.elliscar.ui.Tools.CameraUtils.DrawingView;
import com.brasadex.elliscar.ui.Tools.CameraUtils.PreviewSurfaceView;
import com.brasadex.elliscar.utils.CompressedImageTask;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;

public class ScanOdometerFragment extends Fragment {

    private static final String TAG = ScanOdometerFragment.class.getSimpleName();

    private String mPictureString;
    private Button mCaptureImageButton;
    private ProgressBar mLoading;

    /**
     * Holds this fragment so the nested picture callback can pass it to the remove transaction,
     * where this would refer to the anonymous class instead.
     */
    private Fragment me;
    private Activity mActivity;
    private DrawingView drawingView;

    private LinearLayout mOverlayRectangle;
    private RelativeLayout mContainer;
    private LinearLayout mFocusBox;
    private ImageView mExplainImage;
    private CameraPreview cameraPreview;
    private PreviewSurfaceView mCameraView;
    private int focusRectHeight, focusRectWidth, focusRectStartX, focusRectStartY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.scan_odometer_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fullscreen flag is added to the host activity's window and is not cleared anywhere
        // in this class, so it stays set after the fragment is removed.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        me = this;
        mActivity = getActivity();
        mContainer = (RelativeLayout) view.findViewById(R.id.container);
        mFocusBox = (LinearLayout) view.findViewById(R.id.focus_rect);

        // For a 1080x1920 screen this gives a 864x192 rectangle with a 384 top margin; with the
        // 108 side margins below it spans the full width.
        int rectangleWidth = (int) (0.80f * getPhoneScreenWidth());
        int rectangleHeight = (int) (0.10f * getPhoneScreenHeight());
        int rectangleTopMargin = (int) (0.20f * getPhoneScreenHeight());

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(rectangleWidth, rectangleHeight));
        LogUtils.LOGD(TAG, "getPhoneScreenWidth: "+getPhoneScreenWidth());
        LogUtils.LOGD(TAG, "getPhoneScreenHeight: "+getPhoneScreenHeight());
        LogUtils.LOGD(TAG, "rectangleWidth: "+rectangleWidth+" because it is 80% of screen width "+getPhoneScreenWidth());
        LogUtils.LOGD(TAG, "rectangleHeight: "+rectangleHeight+" because it is 10% of screen height "+getPhoneScreenHeight());
        LogUtils.LOGD(TAG, "rectangleTopMargin: "+rectangleTopMargin+" because it is 20% of screen height "+getPhoneScreenHeight());

        // Together with the 10%, 20%, 80% and 10% fractions above, this defines the band that the
        // picture callback crops, using the same fractions of the bitmap.
        int leftRightMargin = (int) (0.10f * getPhoneScreenWidth());
        layout.setMargins(leftRightMargin, rectangleTopMargin,leftRightMargin, 0);

        mOverlayRectangle = new LinearLayout(getActivity());
        mOverlayRectangle.bringToFront();
        mOverlayRectangle.setLayoutParams(layout);
        // The focus box and the new overlay share one LayoutParams instance, so both occupy the
        // same rectangle.
        mFocusBox.setLayoutParams(layout);
        mContainer.addView(mOverlayRectangle, layout);

        mCameraView = (PreviewSurfaceView) view.findViewById(R.id.preview_surface);
        SurfaceHolder holder = mCameraView.getHolder();
        // The same CameraPreview instance is registered as the surface callback here and as the
        // view's listener below; the capture code later reads the camera through its mCamera
        // field.
        cameraPreview = new CameraPreview(this.getPhoneScreenWidth(), this.getPhoneScreenHeight());
        holder.addCallback(cameraPreview);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mExplainImage = (ImageView) view.findViewById(R.id.explain_image);

        // The task is constructed for its effect on mExplainImage, and the returned object is not
        // kept.
        new CompressedImageTask(mExplainImage,R.drawable.odom_overlay_min);

        mCameraView.setListener(cameraPreview);
        drawingView = (DrawingView) view.findViewById(R.id.drawing_surface);
        mCameraView.setDrawingView(drawingView);

        mLoading = (ProgressBar) view.findViewById(R.id.photo_loading);

        mCaptureImageButton = (Button) view.findViewById(R.id.takePic);
        mCaptureImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the guides and the button before the capture keeps them off screen and
                // prevents a second tap while the picture is pending.
                mExplainImage.setImageBitmap(null);
                mExplainImage.setVisibility(View.GONE);
                mOverlayRectangle.setVisibility(View.GONE);
                mCaptureImageButton.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);

                // The Handler is bound to the main looper, so the capture runs 500 ms later, after
                // the visibility changes have been laid out and drawn.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cameraPreview.mCamera.takePicture(null, null, new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] bytes, Camera camera) {
                                // The preview is stopped once the JPEG data arrives and is not
                                // restarted, because the fragment removes itself below.
                                cameraPreview.mCamera.stopPreview();
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                // A 90-degree turn swaps width and height, so the crop fractions
                                // apply to the rotated frame; for example, a 3024x4032 result
                                // crops from x 302, y 806, 2419 wide and 403 high.
                                bitmap = RotateBitmap(bitmap, 90f);

                                // Crop to the area under the overlay rectangle
                                Bitmap croppedBitmap = Bitmap.createBitmap(
                                        bitmap,
                                        (int) (bitmap.getWidth() * 0.10f),
                                        (int) (bitmap.getHeight() * 0.20f),
                                        (int) (bitmap.getWidth() * 0.80f),
                                        (int) (bitmap.getHeight() * 0.10f),
                                        null,
                                        false);

                                if(croppedBitmap != null) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // The image is written as a JPEG at quality 50 and then
                                    // encoded as Base64 with DEFAULT flags, which inserts line
                                    // breaks into the output.
                                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                                    byte[] byteArray = baos.toByteArray();
                                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                    // Stored under odometer_picture as well as passed to the
                                    // activity, so the latest scan remains in preferences.
                                    SharedPreferencesUtils.updateStringPrefs("odometer_picture", encodedImage);
                                    mPictureString = encodedImage;
                                    // The fragment removes itself before notifying the host. The
                                    // host activity must implement ScanningFinished, or the cast
                                    // throws ClassCastException.
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                            .remove(me)
                                            .commit();
                                    ((ScanningFinished) mActivity).scanningFinished(mPictureString);
                                }
                            }
                        });
                    }
                }, 500);
            }
        });
    }

    /**
     * Contract for the host activity, where picture is the Base64 JPEG of the cropped band.
     */
    public interface ScanningFinished {
        void scanningFinished(String picture);
    }

    // viewGroup is the view to save in image
    private Bitmap save(View viewGroup) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        viewGroup.measure(
                View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        viewGroup.layout(0, 0, viewGroup.getMeasuredWidth(), viewGroup.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(viewGroup.getMeasuredWidth(), viewGroup.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        viewGroup.draw(canvas);
        return returnedBitmap;
    }

    /**
     * The filter flag set to true applies bilinear filtering; for 90 degrees the result is the
     * source height wide and the source width high.
     */
    private Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        LogUtils.LOGD(TAG, "ROTATE: "+source.getWidth()+" "+ source.getHeight());
        return Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Display.getSize reports the app window area, which can leave out system decorations such as
     * the navigation bar. Both dimension helpers query it afresh on every call.
     */
    private int getPhoneScreenWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    private int getPhoneScreenHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

}
