/*
 * Dismisses the ConfirmDialog passed to its callback and takes no further action.
 */
package app.recharge.dialogs;

import dialog.ConfirmDialog;

public final class FinishOnDoneListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
