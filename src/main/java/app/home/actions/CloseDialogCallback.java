package app.home.actions;

import app.dialog.ConfirmDialog;

/**
 * Confirm action that only closes the dialog.
 */
public final class CloseDialogCallback implements ConfirmDialog.DialogListener {
    @Override
    public void onConfirm(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
