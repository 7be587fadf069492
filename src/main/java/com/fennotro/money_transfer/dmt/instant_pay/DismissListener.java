/*
 * Closes the dialog it is attached to and does nothing else.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import dialog.ConfirmDialog;

public final class DismissListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog d) {
        d.dismiss();
    }
}
