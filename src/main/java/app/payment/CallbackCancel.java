/*
 * Dialog listener that closes the confirmation dialog when its button is clicked.
 */
package app.payment;

import dialog.ConfirmDialog;

public final class CallbackCancel implements ConfirmDialog.DialogListener {
    public CallbackCancel() {
    }

    @Override
    public final void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
