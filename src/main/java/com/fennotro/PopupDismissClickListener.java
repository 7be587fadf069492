/*
 * Tap handler whose only action is dismissing the popup window it was created with. It holds that
 * popup for its whole lifetime.
 */
package com.fennotro;

import android.view.View;
import android.widget.PopupWindow;

/** Dismisses the popup window. */
public final class PopupDismissClickListener implements View.OnClickListener {
    public final PopupWindow popupWindow;

    public PopupDismissClickListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
    }
}
