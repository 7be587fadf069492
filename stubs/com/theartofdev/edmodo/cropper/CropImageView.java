/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper, not served by a
 * registry): only its CropResult, the cropped image's Uri and the error of a failed crop.
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {

    private CropImageView() {
    }

    public static final class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        /** The stand-in crop screen never fails, so there is no error. */
        public Exception getError() {
            return null;
        }
    }
}
