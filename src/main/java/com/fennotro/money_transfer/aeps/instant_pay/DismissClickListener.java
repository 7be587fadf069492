/*
 * Dialog listener that only dismisses the dialog; AEPSSettlement uses it for the No button.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import dialog.ConfirmDialog;

public final class DismissClickListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(final ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
