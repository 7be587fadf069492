/*
 * Dismisses the ConfirmDialog it receives and takes no further action.
 */
package app.recharge.dialogs;

import dialog.ConfirmDialog;

public final class RetryOnDoneListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
