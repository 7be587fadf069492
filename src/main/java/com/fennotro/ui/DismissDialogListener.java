/*
 * On every click of its view, dismisses the AlertDialog that was handed to the constructor; it
 * holds no other state.
 */
package com.fennotro.ui;

import android.view.View;

public final class DismissDialogListener implements android.view.View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissDialogListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
