/*
 * Dialog listener that only dismisses the dialog it is clicked on.
 */
package com.fennotro.money_transfer.dmt;

import dialog.ConfirmDialog;

public final class CancelListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
