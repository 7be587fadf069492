package com.fennotro;

import dialogs.ConfirmDialog;

public final class DismissAction implements ConfirmDialog.DialogListener {
    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
