package com.fennotro;

import android.graphics.Bitmap;

import com.squareup.picasso.Target;

/**
 * Picasso target: b puts the loaded bitmap into the activity's image view, and a and c do nothing.
 */
public final class ImageLoadCallback implements Target {

    public final NotificationDetailsActivity activity;

    @Override
    public final void b(Bitmap bitmap) {
        activity.imageView.setImageBitmap(bitmap);
    }

    public ImageLoadCallback(NotificationDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {}

    @Override
    public final void c() {}
}
