/*
 * Receives the saved photo file from the camera library and returns its absolute path to the
 * screen that opened CameraActivity. The path goes in the "file_path" extra of a RESULT_OK intent,
 * and the camera screen then closes.
 */
package com.fennotro.profile;

import android.app.Activity;
import android.content.Intent;

import com.otaliastudios.cameraview.FileCallback;
import com.fennotro.other_services.EditMember;

import java.io.File;

public final class FileSavedCallback implements FileCallback {
    public final PhotoCaptureCallback captureCallback;

    @Override
    public final void onFileReady(final File file) {
        // A null file means nothing was saved. The method returns without setting a result or
        // finishing, so the camera screen stays open.
        if (file == null) {
            return;
        }
        Intent intent;
        // The extras are read from the intent passed to setResult. Its target class follows
        // isEditMember but plays no part in how the result is delivered.
        if(this.captureCallback.activity.isEditMember) {
            intent = new Intent(this.captureCallback.activity, EditMember.class);
        }else{
            intent = new Intent(this.captureCallback.activity, ProfileNew.class);
        }
        intent.putExtra("file_path", file.getAbsolutePath());
        this.captureCallback.activity.setResult(Activity.RESULT_OK, intent);
        this.captureCallback.activity.finish();
    }

    public FileSavedCallback(PhotoCaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }
}
