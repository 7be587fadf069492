/*
 * Confirm-dialog button listener whose only action is closing the dialog it belongs to.
 */
package com.fennotro.money_transfer;

import dialog.ConfirmDialog;

public final class DismissListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
