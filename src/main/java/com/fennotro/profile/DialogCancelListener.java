/*
 * Closes the clicked dialog; it is the error-list dialog's cancel button.
 */
package com.fennotro.profile;

import dialog.ConfirmDialog;

public final class DialogCancelListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(ConfirmDialog dialogCancelled) {
        dialogCancelled.dismiss();
    }
}
