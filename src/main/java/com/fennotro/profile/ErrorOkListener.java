/*
 * Dismisses the dialog it is attached to on click and takes no other action.
 */
package com.fennotro.profile;

import dialog.ConfirmDialog;

public final class ErrorOkListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
