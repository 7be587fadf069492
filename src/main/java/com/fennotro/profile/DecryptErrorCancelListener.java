package com.fennotro.profile;

import dialog.ConfirmDialog;

/**
 * Only closes the decryption-error dialog.
 */
public final class DecryptErrorCancelListener implements ConfirmDialog.DialogListener {
    @Override
    public void onDialogAction(ConfirmDialog dialogCancelled) {
        dialogCancelled.dismiss();
    }
}
