/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android Image Cropper, not served
 * by a registry): the crop screen. It has no cropping window; it answers RESULT_OK at once with the
 * source image as the crop (the caller scales the bitmap it reads back).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        if (source == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, source);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
