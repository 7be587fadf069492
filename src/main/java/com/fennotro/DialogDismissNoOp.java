package com.fennotro;

import dialog.ConfirmDialog;

/**
 * Callback whose only action is dismissing the dialog passed in.
 */
public final class DialogDismissNoOp implements ConfirmDialog.DialogListener {

    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
