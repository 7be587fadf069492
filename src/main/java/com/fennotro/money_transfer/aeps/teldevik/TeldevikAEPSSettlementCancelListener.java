/*
 * Cancel-button listener for a confirmation dialog that only dismisses the dialog.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import dialog.ConfirmDialog;

public final class TeldevikAEPSSettlementCancelListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
