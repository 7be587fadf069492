/*
 * Dialog button listener whose only action is to dismiss the dialog that was clicked.
 */
package com.fennotro.other_services.create_package;

import dialog.ConfirmDialog;

public final class DismissListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
