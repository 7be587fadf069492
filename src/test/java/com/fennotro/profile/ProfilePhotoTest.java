package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.ProfileTestSupport;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The profile photo: the photo camera screen (the device camera, its result given here as
 * the file it saved), then the crop screen (the cropper stand-in), and the photo lands in its slot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfilePhotoTest {

    @Test
    public void cameraPhotoIsCroppedIntoThePhotoSlot() throws Exception {
        ProfileTestSupport.loginNewAccount("9011100051", "Start@1234", "2468");
        Application application = ApplicationProvider.getApplicationContext();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        ProfileNew activity = Robolectric.buildActivity(ProfileNew.class).setup().get();

        activity.onPhotoUploadClick(null);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoCameraActivity.class.getName(), camera.getComponent().getClassName());

        File photo = new File(application.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(70, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file_path", photo.getAbsolutePath()));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        assertNotNull(activity.photoImage.getDrawable());
        assertEquals(View.GONE, activity.photoLayout.getVisibility());
    }
}
