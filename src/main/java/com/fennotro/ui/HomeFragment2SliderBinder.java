/*
 * Carousel binder for HomeFragment2's banners: each bound slide loads its BannerItem image through
 * the fragment's ImageLoadTask and gets a click listener built from this binder and the slide
 * index.
 */
package com.fennotro.ui;

import app.home.actions.CategoryLinkClickListener;

import android.view.View;
import android.widget.ImageView;

import com.jama.carouselview.CarouselViewListener;

import com.fennotro.data.BannerItem;

import in.srplus.R;

import java.util.ArrayList;

public final class HomeFragment2SliderBinder implements CarouselViewListener {
   public final HomeFragment2 homeFragment2;
   public final ArrayList<BannerItem> banners;

   @Override
   public final void onBindView(View view, int index) {
      ImageView ivSlider = view.findViewById(R.id.slider_image);
      HomeFragment2.ImageLoadTask sliderImageTask = homeFragment2.new ImageLoadTask(ivSlider);
      // The banner's imageUrl is passed as is, with no AppConfig base prefix.
      sliderImageTask.execute(new String[]{banners.get(index).imageUrl});
      // Set on every bind, replacing any listener left from the view's earlier position.
      view.setOnClickListener(new CategoryLinkClickListener(this, index));
   }

   public HomeFragment2SliderBinder(HomeFragment2 homeFragment2, ArrayList<BannerItem> imageUrls) {
      this.homeFragment2 = homeFragment2;
      this.banners = imageUrls;
   }
}
