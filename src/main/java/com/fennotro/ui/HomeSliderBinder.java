/*
 * Carousel binder for HomeFragment: each bound slide's slider_image view is filled by a new
 * ImageLoadTask started on the fragment.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.jama.carouselview.CarouselViewListener;

import com.fennotro.AppConfig;

import in.srplus.R;

import java.util.ArrayList;

public final class HomeSliderBinder implements CarouselViewListener {

    public final HomeFragment homeFragment;
    public final ArrayList imageUrls;

    public HomeSliderBinder(HomeFragment homeFragment, ArrayList imageUrls) {
        super();
        this.homeFragment = homeFragment;
        this.imageUrls = imageUrls;
    }

    @Override
    public final void onBindView(View view, int position) {
        ImageView ivSlider = (ImageView) view.findViewById(R.id.slider_image);
        // The URL is AppConfig.imageBaseUrl plus the position-th entry, which must be a String and
        // within the list's range.
        homeFragment.new ImageLoadTask(ivSlider).execute(new String[]{AppConfig.imageBaseUrl + (String) imageUrls.get(position)});
    }
}
