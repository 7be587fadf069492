/*
 * Tap handler whose only action is dismissing the dialog it was built with. The same dialog
 * reference is kept for the handler's whole lifetime.
 */
package com.fennotro;

import android.view.View;

/** Closes the dialog when tapped. */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissDialogClickListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
