/*
 * Only dismisses the given dialog; EditPackage uses it for 'no' when asked to update.
 */
package com.fennotro.other_services.create_package;

import dialog.ConfirmDialog;

public final class UpdateCancelListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
