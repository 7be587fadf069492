/*
 * Only dismisses the given dialog; EditPackage uses it for the 'no' answer when leaving.
 */
package com.fennotro.other_services.create_package;

import dialog.ConfirmDialog;

public final class BackCancelListener implements ConfirmDialog.DialogListener {
    @Override
    public void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
