/*
 * Dialog button handler that cancels the dialog it was pressed in, whatever the button.
 */
package app.click.services;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
