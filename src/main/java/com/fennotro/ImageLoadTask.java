/*
 * Runnable that, when run, asks the shared Picasso instance to load imageUrl and deliver the
 * result to the stored Target callback.
 */
package com.fennotro;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class ImageLoadTask implements Runnable {

    public final String imageUrl;
    public final Target callback;

    public ImageLoadTask(String imageUrl, ImageLoadCallback callback) {
        this.imageUrl = imageUrl;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Picasso.get().load(imageUrl).into(callback);
    }
}
