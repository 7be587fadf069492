/*
 * Dismisses the clicked dialog; it is the decryption-error dialog's cancel button.
 */
package com.fennotro.profile;

import dialog.ConfirmDialog;

public final class DecryptErrorCancelListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(ConfirmDialog dialogCancelled) {
        dialogCancelled.dismiss();
    }
}
