/*
 * Handles the customer care option in the DTH options dialog: it dismisses the dialog, then opens
 * DTHCustomerCare using the activity held by the DthOptionsClickListener that created it.
 */
package com.fennotro.recharge.evvania;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.other_services.DTHCustomerCare;

public final class CustomerCareClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final DthOptionsClickListener dthOptions;

    public CustomerCareClickListener(DthOptionsClickListener dthOptions, AlertDialog dialog) {
        this.dthOptions = dthOptions;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        DthOptionsClickListener options = this.dthOptions;
        Intent intent = new Intent(options.activity, DTHCustomerCare.class);
        options.activity.startActivity(intent);
    }
}
