/*
 * Click handler that dismisses the AlertDialog given at construction, whichever view was clicked;
 * the dialog reference never changes.
 */
package app.listeners;

import android.view.View;

public final class DismissDialogOnClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissDialogOnClickListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
