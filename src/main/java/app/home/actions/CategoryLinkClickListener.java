/*
 * Opens one slider banner's link in whatever app can view it, looking the banner up by its stored
 * position in the binder's banner list when the tap happens.
 */
package app.home.actions;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fennotro.ui.HomeFragment2SliderBinder;

public final class CategoryLinkClickListener implements View.OnClickListener {

  public final HomeFragment2SliderBinder adapter;
  public final int position;

  public CategoryLinkClickListener(HomeFragment2SliderBinder adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    try {
      Intent intent =
          new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.banners.get(position).linkUrl));
      adapter.homeFragment2.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
