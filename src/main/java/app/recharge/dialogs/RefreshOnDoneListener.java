/*
 * Dismisses the ConfirmDialog given to its callback. It does nothing else.
 */
package app.recharge.dialogs;

import dialog.ConfirmDialog;

public final class RefreshOnDoneListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
