/*
 * Click listener that closes the AlertDialog passed to its constructor; GPMobileVerification uses
 * it for a continue button that only closes the dialog.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        dialog.dismiss();
    }
}
