/*
 * Receives the resolved download URI for one DTH carousel slide. It hands the URI's string form to
 * AppUtils.loadRawImage for the page's ImageView, using the DTH activity reached through the
 * binder's parent listener.
 */
package app.evvania.ui;

import android.net.Uri;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.fennotro.data.AppUtils;

public final class ImageUrlLoader implements OnSuccessListener<Uri> {
    public final SliderImageBinder owner;
    public final ImageView imageView;

    public ImageUrlLoader(SliderImageBinder owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onSuccess(Uri uri) {
        AppUtils.loadRawImage(owner.parent.activity, imageView, uri.toString());
    }
}
