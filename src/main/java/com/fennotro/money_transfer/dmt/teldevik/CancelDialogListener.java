/*
 * Dialog listener whose only action is to dismiss the ConfirmDialog it receives, serving as a
 * cancel button.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import dialog.ConfirmDialog;

public final class CancelDialogListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(final ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
