/*
 * Confirm-dialog listener whose click handler only dismisses the dialog it is given.
 */
package app.home.actions;

import dialog.ConfirmDialog;

public final class CloseDialogCallback implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
