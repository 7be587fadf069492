/*
 * Dismisses the clicked dialog; it is the decryption-error dialog's OK button.
 */
package com.fennotro.profile;

import dialog.ConfirmDialog;

public final class DecryptErrorOkListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(ConfirmDialog dialogReported) {
        dialogReported.dismiss();
    }
}
