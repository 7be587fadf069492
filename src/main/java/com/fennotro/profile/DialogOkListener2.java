/*
 * OK-button handler for the upload error dialog in ProfileUpdateResponseListener; it only
 * dismisses that dialog.
 */
package com.fennotro.profile;

import dialog.ConfirmDialog;

public final class DialogOkListener2 implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
