/*
 * Confirm-dialog listener that only dismisses the dialog passed to its click handler.
 */
package app.home.actions;

import dialog.ConfirmDialog;

public final class DismissOnlyCallback implements ConfirmDialog.DialogListener {
    public DismissOnlyCallback() {}

    @Override
    public void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
