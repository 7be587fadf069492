/*
 * Cancel action for a confirmation dialog. It only dismisses the dialog and changes no other
 * state.
 */
package com.fennotro;

import dialog.ConfirmDialog;

/** Dismisses the confirmation dialog. */
public final class LogoutCancelListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
