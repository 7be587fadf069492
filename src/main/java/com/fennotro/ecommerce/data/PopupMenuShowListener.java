/*
 * A click listener that opens the PopupMenu given at construction whenever the view it is attached
 * to is tapped.
 */
package com.fennotro.ecommerce.data;

import android.view.View;
import android.widget.PopupMenu;

public final class PopupMenuShowListener implements View.OnClickListener {
    public final PopupMenu menu;

    public PopupMenuShowListener(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.show();
    }
}
