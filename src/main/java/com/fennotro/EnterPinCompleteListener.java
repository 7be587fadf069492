package com.fennotro;

import com.fennotro.data.AppUtils;

import dialog.ConfirmDialog;

/**
 * Confirm callback on the PIN screen: dismisses the dialog and hands off to AppUtils.logout.
 */
public final class EnterPinCompleteListener implements ConfirmDialog.DialogListener {
    public final EnterPIN pinActivity;

    public EnterPinCompleteListener(EnterPIN pinActivity) {
        this.pinActivity = pinActivity;
    }

    @Override
    public void onClick(ConfirmDialog confirmDialog) {
        // Dismissed before logout so the dialog is closed before the PIN screen is passed to
        // AppUtils.logout.
        confirmDialog.dismiss();
        AppUtils.logout(pinActivity);
    }
}
