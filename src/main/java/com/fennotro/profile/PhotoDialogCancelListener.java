/*
 * Dialog button handler that dismisses the ConfirmDialog it receives and does nothing else.
 */
package com.fennotro.profile;

import dialog.ConfirmDialog;

public final class PhotoDialogCancelListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
