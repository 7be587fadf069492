/*
 * Opens, with an ACTION_VIEW intent, the link of the HomeSliderBinder banner at the stored
 * position.
 */
package app.home.actions;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class SliderItemClickListener implements View.OnClickListener {

  public final HomeSliderBinder adapter;
  public final int position;

  public SliderItemClickListener(HomeSliderBinder adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    try {
      Intent intent =
          new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.list.get(position).linkUrl));
      adapter.fragment.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
