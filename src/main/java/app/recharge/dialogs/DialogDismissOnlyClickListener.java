/*
 * A view click listener that only dismisses the AlertDialog it was built with, whichever view was
 * clicked.
 */
package app.recharge.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissOnlyClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public DialogDismissOnlyClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
