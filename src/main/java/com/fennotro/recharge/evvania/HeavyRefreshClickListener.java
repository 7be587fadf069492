/*
 * Handles the heavy refresh option: it closes the options dialog, checks that a customer number
 * and operator are set, and sends operator_id and number to the heavy refresh endpoint. The reply
 * is routed to the heavy refresh branch of AdisDTHActivity.navigateAfterLogin.
 */
package com.fennotro.recharge.evvania;

import forms.FormUtils;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;

import java.util.HashMap;

public final class HeavyRefreshClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final DthOptionsClickListener dthOptions;

    public HeavyRefreshClickListener(DthOptionsClickListener dthOptions, AlertDialog dialog) {
        this.dthOptions = dthOptions;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before validation, so it closes even when validation fails and
        // no request is sent.
        dialog.dismiss();

        DthOptionsClickListener options = this.dthOptions;
        if (options.activity.validateInputs(true)) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(options.activity.txtOperatorID, params, "operator_id");
            FormUtils.putText(options.activity.txtCustomerNumber, params, "number");

            // Must be set before sendRequest, because the activity reads requestType when the
            // reply arrives.
            options.activity.requestType = options.activity.typeHeavyRefresh;
            new ApiRequestTask(options.activity, options.activity, ApiUrls.HEAVY_REFRESH_URL, params, options.activity, true).sendRequest();
        }

    }
}
