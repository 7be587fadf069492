package com.fennotro.money_transfer.aeps.instant_pay;

import dialogs.ConfirmDialog;

/**
 * Negative dialog button: only closes the dialog.
 */
public final class DismissClickListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(final ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
