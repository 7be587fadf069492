/*
 * Binds one page of the DTH banner carousel. It finds the page's slider ImageView and requests the
 * download URL of the storage file at the same position. On success the URL is loaded through
 * ImageUrlLoader; on failure the error is printed by StackTraceLogger2.
 */
package app.evvania.ui;

import android.view.View;
import android.widget.ImageView;

import com.google.firebase.storage.ListResult;

import in.srplus.R;

public final class SliderImageBinder implements com.jama.carouselview.CarouselViewListener {
    public final SliderLoadListener parent;
    public final ListResult result;

    public SliderImageBinder(SliderLoadListener parent, ListResult result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void onBindView(View view, int position) {
        ImageView sliderImage = view.findViewById(R.id.slider_image);
        // position indexes the listing's files directly. It stays in range because
        // SliderLoadListener sets the carousel size to that file count.
        result.getItems().get(position).getDownloadUrl().addOnSuccessListener(new ImageUrlLoader(this, sliderImage))
                .addOnFailureListener(new StackTraceLogger2());
    }
}
