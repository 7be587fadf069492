/*
 * Closes the dialog it is attached to and does nothing else; GPMoneyTransfer uses it as the "no"
 * button.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import dialog.ConfirmDialog;

public final class CancelClickListener implements ConfirmDialog.DialogListener {

    @Override
    public void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
