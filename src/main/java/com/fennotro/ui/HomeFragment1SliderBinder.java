/*
 * Carousel binder for HomeFragment1: on each bind it finds the slide's slider_image view and
 * starts a new ImageLoadTask of the fragment for it.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.jama.carouselview.CarouselViewListener;

import com.fennotro.AppConfig;

import in.srplus.R;

import java.util.ArrayList;

public final class HomeFragment1SliderBinder implements CarouselViewListener {

    public final HomeFragment1 homeFragment1;
    public final ArrayList imageUrls;

    public HomeFragment1SliderBinder(HomeFragment1 homeFragment1, ArrayList imageUrls) {
        super();
        this.homeFragment1 = homeFragment1;
        this.imageUrls = imageUrls;
    }

    @Override
    public final void onBindView(View view, int position) {
        ImageView ivSlider = (ImageView) view.findViewById(R.id.slider_image);
        // The URL is AppConfig.imageBaseUrl followed by the list entry at position, cast to
        // String; with the raw list type, a wrong entry type only fails here.
        homeFragment1.new ImageLoadTask(ivSlider).execute(new String[]{AppConfig.imageBaseUrl + (String) imageUrls.get(position)});
    }
}
