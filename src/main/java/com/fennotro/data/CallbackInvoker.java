/*
 * Closes the confirm dialog it listens to whenever that dialog reports a click.
 */
package com.fennotro.data;

import dialog.ConfirmDialog;

public final class CallbackInvoker implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
