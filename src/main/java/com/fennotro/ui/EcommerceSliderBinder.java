/*
 * Carousel binder for EcommerceFragmentNew: each bound slide's sliderImage view gets its picture
 * through a new LoadImageTask of the fragment, one per bind.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.jama.carouselview.CarouselViewListener;

import com.fennotro.AppConfig;

import in.srplus.R;

import java.util.ArrayList;

public final class EcommerceSliderBinder implements CarouselViewListener {

    public final EcommerceFragmentNew ecommerceFragment;
    public final ArrayList imageUrls;

    public EcommerceSliderBinder(EcommerceFragmentNew ecommerceFragment, ArrayList imageUrls) {
        super();
        this.ecommerceFragment = ecommerceFragment;
        this.imageUrls = imageUrls;
    }

    @Override
    public final void onBindView(View view, int position) {
        ImageView ivSlider = (ImageView) view.findViewById(R.id.sliderImage);
        // The entry at position is cast to String and appended to AppConfig.imageBaseUrl; position
        // must lie within the list, and a non-String entry throws ClassCastException.
        ecommerceFragment.new LoadImageTask(ivSlider).execute(AppConfig.imageBaseUrl + (String) imageUrls.get(position));
    }
}
