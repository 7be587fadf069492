/*
 * Cancel-button handler for the decryption-failure dialog; it just dismisses that dialog.
 */
package com.fennotro.profile;

import dialog.ConfirmDialog;

public final class ErrorDialogCancelListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
