/*
 * Tests how photos reach their image slots. Each test grants the needed permission and starts the
 * upload click. It takes the intent the screen starts for a result and answers it with
 * Robolectric's receiveResult, the way the camera or the gallery would. The screen then starts
 * CropImageActivity, whose recorded result is passed back in turn. The checks are that the slot
 * shows a drawable and its placeholder layout is hidden. One test recreates the screen between the
 * capture and its result, to check that the cropper still starts.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/**
 * The profile photo: the photo camera screen (the device camera, its result given here as
 * the file it saved), then the crop screen (the cropper stand-in), and the photo lands in its slot;
 * a document picked from the gallery (Profile1) takes the same crop into its slot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfilePhotoTest {

    @Test
    public void cameraPhotoIsCroppedIntoThePhotoSlot() throws Exception {
        ProfileTestSupport.loginNewAccount("9011100051", "Start@1234", "2468");
        Application application = ApplicationProvider.getApplicationContext();
        // With the camera permission already granted, the upload click goes straight to the photo
        // camera screen instead of asking for the permission.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        ProfileNew activity = Robolectric.buildActivity(ProfileNew.class).setup().get();

        activity.onPhotoUploadClick(null);
        // getNextStartedActivityForResult takes the next intent the screen started for a result,
        // here the camera screen.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoCameraActivity.class.getName(), camera.getComponent().getClassName());

        // A small JPEG in the cache folder plays the file the camera screen saved.
        File photo = new File(application.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(70, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera screen's result carries the saved file's path in the "file_path" extra.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file_path", photo.getAbsolutePath()));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop activity is built from the profile's intent, and the result code and data it
        // recorded are handed back to the profile as its result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        assertNotNull(activity.photoImage.getDrawable());
        // Once the photo is in its slot, the placeholder layout is hidden.
        assertEquals(View.GONE, activity.photoLayout.getVisibility());
    }

    @Test
    public void cameraPhotoTakenAcrossARecreatedProfileGoesToTheCropper() throws Exception {
        ProfileTestSupport.loginNewAccount("9011100053", "Start@1234", "2468");
        // Clears FileProvider's cached paths the same way ReferAndEarnTest does before each of its
        // tests, so this test's own files folder is used.
        new ReferAndEarnTest().forgetFileProviderPaths();
        Application application = ApplicationProvider.getApplicationContext();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // The package manager is given an activity for ACTION_IMAGE_CAPTURE, so the capture intent
        // resolves to a camera.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The controller is kept so that the activity can be recreated later.
        ActivityController<Profile> controller = Robolectric.buildActivity(Profile.class).setup();

        controller.get().onPhotoUploadClick(null);
        // The upload click opens a menu dialog whose take-photo option starts the capture.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Recreation replaces the screen with a new instance; the capture result then arrives
        // there with null data, so the cropper can only be started from what the screen kept
        // across the recreation.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
    }

    @Test
    public void galleryImageIsCroppedIntoTheAadhaarSlot() throws Exception {
        ProfileTestSupport.loginNewAccount("9011100052", "Start@1234", "2468");
        Application application = ApplicationProvider.getApplicationContext();
        // The image-read permission lets the select-image option open the gallery directly.
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Profile1 activity = Robolectric.buildActivity(Profile1.class).setup().get();

        // Upload Aadhaar -> the photo menu's "select image".
        activity.onAadhaarUploadClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectImage).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery is opened as a pick from the device's external image store.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());

        File image = new File(application.getCacheDir(), "aadhaar.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked image is returned as a file Uri in the result's data.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        assertNotNull(activity.aadhaarImage.getDrawable());
        // The image lands in the Aadhaar slot and the Aadhaar placeholder is hidden.
        assertEquals(View.GONE, activity.aadhaarLayout.getVisibility());
    }
}
