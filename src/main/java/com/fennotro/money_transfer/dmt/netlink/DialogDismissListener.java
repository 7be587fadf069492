/*
 * Confirm-dialog button listener whose only action is to close the dialog it was clicked in.
 */
package com.fennotro.money_transfer.dmt.netlink;

import androidx.annotation.NonNull;

import dialog.ConfirmDialog;

public final class DialogDismissListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(@NonNull ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
