/*
 * Confirm dialog listener whose click handler only dismisses the dialog it receives.
 */
package com.fennotro;

import dialog.ConfirmDialog;

public final class DismissAction implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
