/*
 * Dialog listener whose click handler simply dismisses the ConfirmDialog it receives.
 */
package com.fennotro.data;

import dialog.ConfirmDialog;

public final class AutoCloseListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog obj) { obj.dismiss(); }
}
