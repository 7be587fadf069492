/*
 * Reusable dialog button listener that only closes its dialog.
 */
package com.fennotro;

import dialog.ConfirmDialog;

public final class DismissDialogListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
