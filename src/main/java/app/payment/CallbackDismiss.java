/*
 * Dialog listener whose click handler simply dismisses the dialog it receives.
 */
package app.payment;

import dialog.ConfirmDialog;

public final class CallbackDismiss implements ConfirmDialog.DialogListener {
    public CallbackDismiss() {
    }

    @Override
    public final void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
