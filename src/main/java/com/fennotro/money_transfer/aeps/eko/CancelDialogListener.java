/*
 * Dialog button listener whose click only dismisses the ConfirmDialog it receives.
 */
package com.fennotro.money_transfer.aeps.eko;

import dialog.ConfirmDialog;

public final class CancelDialogListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
