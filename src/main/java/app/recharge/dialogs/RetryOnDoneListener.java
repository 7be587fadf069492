package app.recharge.dialogs;

import alerts.ConfirmDialog;

/**
 * Closes the ConfirmDialog when it finishes, and nothing more happens.
 */
public final class RetryOnDoneListener implements ConfirmDialog.DialogListener {
    @Override
    public final void onFinished(ConfirmDialog dialog) {
        dialog.close();
    }
}
