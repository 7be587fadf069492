/*
 * A list item listener that reads the tapped EarningItem through the AdapterView and forwards its
 * fields, unchanged, as extras of a MyEarningDetails intent started from the given activity.
 */
package com.fennotro.reports;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens MyEarningDetails for the earning row that was tapped, with the row's fields as extras.
 */
public final class EarningItemClickListener implements AdapterView.OnItemClickListener {
    public final Activity activity;

    public EarningItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the list's adapter to hold MyEarning.EarningItem objects.
        MyEarning.EarningItem item = (MyEarning.EarningItem) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, MyEarningDetails.class);
        intent.putExtra("OperatorImage", item.operatorImage);
        intent.putExtra("MobileNumber", item.number);
        intent.putExtra("OperatorName", item.operatorName);
        intent.putExtra("OperatorID", item.operatorId);
        intent.putExtra("RechargeAmount", item.rechargeAmount);
        intent.putExtra("TransactionID", item.transactionId);
        // dateTime travels under TransactionDate; these keys must match what MyEarningDetails
        // reads.
        intent.putExtra("TransactionDate", item.dateTime);
        intent.putExtra("ServiceType", item.serviceType);
        intent.putExtra("Commission", item.commission);
        intent.putExtra("CustomerName", item.customerName);
        // It is started from the held activity, so it joins that activity's task.
        activity.startActivity(intent);
    }
}
