/*
 * Fills each carousel page of the HomeFragment2 slider by loading the banner image for that page's
 * position and attaching a SliderItemClickListener that opens the banner's link when tapped.
 */
package app.home.actions;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.data.AppUtils;
import com.fennotro.data.BannerItem;
import com.fennotro.ui.HomeFragment2;

import in.srplus.R;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;

public final class HomeSliderBinder implements CarouselViewListener {

  public final HomeFragment2 fragment;
  public final ArrayList<BannerItem> list;

  public HomeSliderBinder(HomeFragment2 fragment, ArrayList<BannerItem> list) {
    this.fragment = fragment;
    this.list = list;
  }

  @Override
  public void onBindView(View view, int position) {
    ImageView sliderImage = view.findViewById(R.id.slider_image);
    AppUtils.loadRawImage(fragment.requireContext(), sliderImage, list.get(position).imageUrl);
    // A new listener is set on every bind and replaces any listener left from an earlier bind of
    // the same view, so a tap always uses the position just bound.
    view.setOnClickListener(new SliderItemClickListener(this, position));
  }
}
