package app.home.actions;

import app.dialog.ConfirmDialog;

/**
 * Confirm action that only closes the dialog.
 */
public final class DismissOnlyCallback implements ConfirmDialog.DialogListener {
    public DismissOnlyCallback() {}

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
