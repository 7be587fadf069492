/*
 * Runnable that starts a Picasso load of one URL into a BitmapImageTarget when it is run.
 */
package com.fennotro.data;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class PicassoLoadTask implements Runnable {
    public final String imageUrl;
    public final Target target;

    public PicassoLoadTask(String imageUrl, BitmapImageTarget target) {
        this.imageUrl = imageUrl;
        this.target = target;
    }

    @Override
    public final void run() {
        Picasso.get().load(imageUrl).into(target);
    }
}
