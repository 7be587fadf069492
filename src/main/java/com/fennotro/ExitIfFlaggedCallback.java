/*
 * Dialog callback that dismisses the dialog and then finishes HomeActivity, but only while its
 * isActive flag is true.
 */
package com.fennotro;

import dialog.ConfirmDialog;

public final class ExitIfFlaggedCallback implements ConfirmDialog.DialogListener {

    public final HomeActivity homeActivity;

    public ExitIfFlaggedCallback(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
        if (homeActivity.isActive) {
            homeActivity.finish();
        }
    }
}
