/*
 * Starts a Paytm UPI intent transaction for the tapped app. It builds the request from the app's
 * name and resolved activity. It then shows a waiting dialog on the PaytmPaymentActivity taken
 * from the adapter's PaytmUpiSelector, and passes the request to that activity's
 * transactionManager.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.one97.paytm.nativesdk.dataSource.models.UpiIntentRequestModel;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

public final class UpiAppClickListener implements View.OnClickListener {
    public final UpiAppAdapter adapter;
    public final int position;

    public UpiAppClickListener(UpiAppAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        UpiAppAdapter.UpiSelectionListener listener = adapter.listener;
        UpiOptionsModel app = adapter.apps.get(position);
        // The cast fails unless the adapter was built with a PaytmUpiSelector, which its
        // constructor requires.
        PaytmUpiSelector selector = (PaytmUpiSelector) listener;
        // The request names the target app and carries the activityInfo of its resolved activity,
        // along with the "NONE" argument.
        UpiIntentRequestModel requestModel = new UpiIntentRequestModel("NONE", app.getAppName(),
                app.getResolveInfo().activityInfo);
        PaytmPaymentActivity activity = selector.activity;

        // Waiting dialog shown while the UPI app transaction starts
        activity.progressDialog = new AlertDialog.Builder(activity).create();
        activity.progressDialog.setTitle("Please wait...");
        activity.progressDialog.show();
        activity.transactionManager.startTransaction(activity, requestModel);
    }
}
