package app.recharge.dialogs;

import alerts.ConfirmDialog;

/**
 * Closes the ConfirmDialog on finish, and nothing else runs.
 */
public final class RefreshOnDoneListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onFinished(ConfirmDialog dialog) {
        dialog.close();
    }
}
