/*
 * Success handler for a storage listing that drives the recharge screen's carousel on the
 * activity. Only the listing's files count, not its folder prefixes. When there are files, the
 * handler sizes, binds, shows and starts the carousel, and SliderImageBinder2 fills each page from
 * the same listing.
 */
package app.evvania.ui;

import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.fennotro.recharge.evvania.AdisMobileActivity;

/**
 * Shows the carousel only when the storage listing holds at least one file.
 */
public final class SliderLoadListener2 implements OnSuccessListener<ListResult> {
    public final AdisMobileActivity activity;

    public SliderLoadListener2(AdisMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ListResult listResult) {
        for (StorageReference item : listResult.getPrefixes()) {
            // prefixes are not used
        }
        if (listResult.getItems().size() > 0) {
            activity.carouselView.setVisibility(View.VISIBLE);
            // Size must equal the item count, because the binder reads items by page position.
            activity.carouselView.setSize(listResult.getItems().size());
            // The binder gets the whole ListResult, so page positions map to getItems() indexes.
            // For example, three files give pages 0, 1 and 2.
            activity.carouselView.setCarouselViewListener(new SliderImageBinder2(this, listResult));
            // The size and the binder are both set before show(), so the carousel is shown with
            // its final page count and binder.
            activity.carouselView.show();
            activity.carouselView.playCarousel();
        } else {
            // An empty listing hides the carousel completely.
            activity.carouselView.setVisibility(View.GONE);
        }
    }
}
