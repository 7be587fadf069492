package app.payment;

import app.dialog.ConfirmDialog;

/**
 * Cancel action; like CallbackDismiss, it only dismisses the dialog.
 */
public final class CallbackCancel implements ConfirmDialog.DialogListener {
    public CallbackCancel() {
    }

    @Override
    public final void onDialogAction(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
