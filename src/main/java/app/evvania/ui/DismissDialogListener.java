/*
 * Click handler that closes the AlertDialog given at construction; every click dismisses that same
 * dialog.
 */
package app.evvania.ui;

import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissDialogListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
