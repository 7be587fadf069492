package com.fennotro.data;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Target;

/**
 * Only b has a body, and it shows the loaded bitmap in the view. a and c do nothing.
 */
public final class BitmapImageTarget implements Target {
    public final ImageView imageView;

    public BitmapImageTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void c() {
    }
}
