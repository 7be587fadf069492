/*
 * OK button handler whose only action is to dismiss the confirmation dialog it is attached to.
 */
package com.fennotro.other_services;

import dialog.ConfirmDialog;

public final class OkDialogListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
