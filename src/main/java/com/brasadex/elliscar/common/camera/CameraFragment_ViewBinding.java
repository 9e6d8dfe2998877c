/*
 * Connects a CameraFragment's mTextureView field to the matching view in a given root, and clears
 * that field again on unbind.
 */
package com.brasadex.elliscar.common.camera;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.AutoFitTextureView;

public class CameraFragment_ViewBinding implements Unbinder {
    private CameraFragment target;

    public CameraFragment_ViewBinding(CameraFragment target, View source) {
        this.target = target;

        // Throws if the id is missing or the view is not an AutoFitTextureView.
        target.mTextureView = Utils.findRequiredViewAsType(source, R.id.mTextureView, "field 'mTextureView'", AutoFitTextureView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CameraFragment target = this.target;
        // target is nulled on the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextureView = null;
    }
}
