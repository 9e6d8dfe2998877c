package com.brasadex.elliscar.ui.main.fragments.RealTime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.cameraKotlin.CameraKotlinActivity;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

/**
 * Camera mode inside the main screens: the same permissions-then-camera graph that
 * CameraKotlinActivity shows, hosted in this fragment's view.
 */
public class CameraModeFragment extends BaseMainFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_mode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CameraKotlinActivity.hostCameraGraph(getChildFragmentManager(), view);
    }

    /**
     * One recorded alert, as kept in the "recordings" preference. The fields are those of
     * common.camera.Alert.
     */
    public static class Alert extends com.brasadex.elliscar.common.camera.Alert {

        public Alert(boolean isAlert, String type, int cnt, long timestamp) {
            super(isAlert, type, cnt, timestamp);
        }

        public Alert() {
            super();
        }
    }
}
