/*
 * OK button handler for the decryption-error dialog; its only action is to dismiss that dialog.
 */
package com.fennotro.other_services;

import dialog.ConfirmDialog;

public final class DecryptionErrorOkListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
