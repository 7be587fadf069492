/*
 * Dismisses the dialog that raised the button click, ignoring which button index it reports.
 */
package app.recharge.dialogs;

import android.content.DialogInterface;

public final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
