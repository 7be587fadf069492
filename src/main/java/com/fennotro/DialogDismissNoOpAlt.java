package com.fennotro;

import dialog.ConfirmDialog;

public final class DialogDismissNoOpAlt implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        // Callback whose only action is dismissing the dialog passed in.
        dialog.dismiss();
    }
}
