package com.fennotro.money_transfer.aeps.teldevik;

import dialog.ConfirmDialog;

/**
 * Negative-button action for the decryption error dialog; does nothing but dismiss it.
 */
public final class CancelDialogListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
