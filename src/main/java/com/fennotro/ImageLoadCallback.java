package com.fennotro;

import android.graphics.Bitmap;

import android.graphics.drawable.Drawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target: onBitmapLoaded puts the loaded bitmap into the activity's image view; the other two do nothing.
 */
public final class ImageLoadCallback implements Target {

    public final NotificationDetailsActivity activity;

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        activity.imageView.setImageBitmap(bitmap);
    }

    public ImageLoadCallback(NotificationDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {}

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {}
}
