/*
 * Closes the ConfirmDialog passed to its callback and performs no other step.
 */
package app.recharge.dialogs;

import dialog.ConfirmDialog;

public final class ReloadOnDoneListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
