/*
 * Shows the held PopupMenu on each tap, reusing the same menu instance for every click.
 */
package app.home.actions;

import android.view.View;
import android.widget.PopupMenu;

public final class PopupMenuOpenClickListener implements View.OnClickListener {

  public final PopupMenu menu;

  public PopupMenuOpenClickListener(PopupMenu menu) {
    this.menu = menu;
  }

  @Override
  public void onClick(View v) {
    menu.show();
  }
}
