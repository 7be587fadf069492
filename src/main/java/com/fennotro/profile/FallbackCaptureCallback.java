/*
 * Receives each captured picture, saves it to a new file from PhotoCameraActivity.createImageFile,
 * and passes completion to PictureSavedListener.
 */
package com.fennotro.profile;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

import java.io.File;

public final class FallbackCaptureCallback extends CameraListener {
    public final PhotoCameraActivity activity;

    @Override
    public void onPictureTaken(PictureResult result) {
        try {
            File tempFile = PhotoCameraActivity.createImageFile(activity);
            result.toFile(tempFile, new PictureSavedListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FallbackCaptureCallback(PhotoCameraActivity activity) {
        this.activity = activity;
    }
}
