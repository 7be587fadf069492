/*
 * Closes the dialog whose button was pressed, whatever button index the click reports.
 */
package app.recharge.dialogs;

import android.content.DialogInterface;

public final class DialogCancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
