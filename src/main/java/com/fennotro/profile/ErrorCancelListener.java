package com.fennotro.profile;

import confirmdialog.ConfirmDialog;

public final class ErrorCancelListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
    }
}
