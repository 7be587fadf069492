package com.fennotro.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Only onBitmapLoaded has a body, and it shows the loaded bitmap in the thumbnail view; the
 * others do nothing.
 */
public final class ThumbnailTarget implements Target {
    public final ImageView imageView;

    public ThumbnailTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
