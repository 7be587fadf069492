/*
 * Runs once a captured picture has been written. It returns the file's absolute path to
 * PhotoCameraActivity's caller under "file_path" and closes the camera screen.
 */
package com.fennotro.profile;

import android.app.Activity;
import android.content.Intent;

import com.otaliastudios.cameraview.FileCallback;
import com.fennotro.other_services.EditMember;

import java.io.File;

public final class PictureSavedListener implements FileCallback {
    public final FallbackCaptureCallback callback;

    @Override
    public void onFileReady(File file) {
        // A null file returns early, so no result is set and the screen stays open.
        if (file == null) {
            return;
        }
        Intent intent;
        // editMode picks EditMember or ProfileNew as the result intent's component. The path extra
        // is the same either way.
        if (callback.activity.editMode) {
            intent = new Intent(callback.activity, EditMember.class);
        } else {
            intent = new Intent(callback.activity, ProfileNew.class);
        }
        intent.putExtra("file_path", file.getAbsolutePath());
        callback.activity.setResult(Activity.RESULT_OK, intent);
        callback.activity.finish();
    }

    public PictureSavedListener(FallbackCaptureCallback callback) {
        this.callback = callback;
    }
}
