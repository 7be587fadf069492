/*
 * Closes the clicked confirmation dialog and does nothing else, for use as a negative button.
 */
package com.fennotro.money_transfer.dmt.eko;

import dialog.ConfirmDialog;

public final class DismissClickListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
