/*
 * Stand-in for carouselview's CarouselView (a banner slider): a plain HorizontalScrollView that
 * inflates the slide layout named by the layout attribute app:resource once per slide and lets the
 * listener bind it. No auto-play or indicators.
 */
package com.jama.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CarouselView extends HorizontalScrollView {
    public int size;
    public int resource;
    public CarouselViewListener carouselViewListener;
    public final LinearLayout slides;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null)
            resource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "resource", 0);
        slides = new LinearLayout(context);
        slides.setOrientation(LinearLayout.HORIZONTAL);
        addView(slides);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCarouselViewListener(CarouselViewListener carouselViewListener) {
        this.carouselViewListener = carouselViewListener;
    }

    public void show() {
        slides.removeAllViews();
        if (resource == 0 || carouselViewListener == null)
            return;
        for (int position = 0; position < size; position++) {
            View slide = LayoutInflater.from(getContext()).inflate(resource, slides, false);
            slides.addView(slide);
            carouselViewListener.onBindView(slide, position);
        }
    }

    // Starts the auto-play; the stand-in has none (added by services for app/evvania/ui).
    public void playCarousel() {
    }
}
