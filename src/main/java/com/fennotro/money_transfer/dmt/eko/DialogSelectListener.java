/*
 * Handles a tap on one choice in a dialog from the add-recipient screen: it closes the dialog,
 * writes the chosen text into the beneficiary name field, then disables that field.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import in.srplus.R;

public final class DialogSelectListener implements View.OnClickListener {

    public final EkoAddRecipient activity;
    public final AlertDialog dialog;
    public final String text;

    public DialogSelectListener(EkoAddRecipient activity, AlertDialog dialog, String text) {
        this.activity = activity;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.beneficiaryName.setText(text);
        // Disabling the field and graying its box together mark the picked name as fixed.
        activity.beneficiaryName.setEnabled(false);
        activity.beneficiaryNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
