/*
 * Binds one carousel page for a listing delivered through SliderLoadListener2. It looks up the
 * download URL of the storage file at the page's position, loads it through ImageUrlLoader2, and
 * prints any failure via ErrorLogListener2.
 */
package app.evvania.ui;

import android.view.View;
import android.widget.ImageView;

import com.google.firebase.storage.ListResult;

import in.srplus.R;

public final class SliderImageBinder2 implements com.jama.carouselview.CarouselViewListener {
    public final SliderLoadListener2 parent;
    public final ListResult result;

    public SliderImageBinder2(SliderLoadListener2 parent, ListResult result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void onBindView(View view, int position) {
        ImageView sliderImage = view.findViewById(R.id.slider_image);
        // position indexes the listing's files directly, so the carousel must not be sized beyond
        // that file count.
        result.getItems().get(position).getDownloadUrl().addOnSuccessListener(new ImageUrlLoader2(this, sliderImage))
                .addOnFailureListener(new ErrorLogListener2());
    }
}
