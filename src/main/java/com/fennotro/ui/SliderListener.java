/*
 * Binds each carousel slide to an image download: the slide's ImageView gets the fragment's
 * ImageViewLoadTask, run on the base URL joined with that position's file name.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.jama.carouselview.CarouselViewListener;

import com.fennotro.AppConfig;

import in.srplus.R;

import java.util.ArrayList;

/**
 * Carousel binder for HomeFragmentNew's slider. Each slide's image is fetched from the slider
 * image base URL joined with its file name.
 */
public final class SliderListener implements CarouselViewListener {

    public final HomeFragmentNew homeFragmentNew;
    public final ArrayList<String> sliderImages;

    public SliderListener(HomeFragmentNew homeFragmentNew, ArrayList<String> sliderImages) {
        this.homeFragmentNew = homeFragmentNew;
        this.sliderImages = sliderImages;
    }

    @Override
    public final void onBindView(View view, int position) {
        ImageView ivSlider = view.findViewById(R.id.slider_image);
        // ImageViewLoadTask is an inner class of HomeFragmentNew, hence the instance-qualified
        // new; position must be below sliderImages.size() or get throws.
        homeFragmentNew.new ImageViewLoadTask(ivSlider).execute(new String[]{AppConfig.sliderImageBaseUrl + sliderImages.get(position)});
    }
}
