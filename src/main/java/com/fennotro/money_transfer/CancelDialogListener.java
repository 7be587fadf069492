/*
 * Dismisses the tapped confirm dialog and does nothing else, serving as a cancel action.
 */
package com.fennotro.money_transfer;

import dialog.ConfirmDialog;

public final class CancelDialogListener implements ConfirmDialog.DialogListener{

    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
