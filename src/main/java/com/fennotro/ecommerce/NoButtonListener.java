/*
 * Closes the confirmation dialog it is attached to and does nothing else.
 */
package com.fennotro.ecommerce;

import dialog.ConfirmDialog;

public final class NoButtonListener implements ConfirmDialog.DialogListener {

    @Override
    public final void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
