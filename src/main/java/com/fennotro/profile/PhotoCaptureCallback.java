/*
 * Handles a captured picture by creating a target file through CameraActivity.createImageFile and
 * writing the picture into it. FileSavedCallback is notified when writing ends.
 */
package com.fennotro.profile;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

import java.io.File;

public final class PhotoCaptureCallback extends CameraListener {
    public final CameraActivity activity;

    @Override
    public final void onPictureTaken(PictureResult result) {
        try {
            File photo = CameraActivity.createImageFile(this.activity);
            result.toFile(photo, new FileSavedCallback(this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public PhotoCaptureCallback(CameraActivity activity) {
        this.activity = activity;
    }
}
