/*
 * Turns a tap on a bank row into a Paytm net-banking transaction for that bank's channel code. It
 * reads the adapter's bank list and listener, and takes the PaytmPaymentActivity held by the
 * PaytmBankSelector. An empty channel code shows a toast instead of starting a transaction.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.view.View;
import android.widget.Toast;

import net.one97.paytm.nativesdk.dataSource.models.NetBankingRequestModel;

/**
 * A custom OnClickListener that handles clicks for the BankAdapter.
 * This class encapsulates the logic for what should happen when a bank item is selected.
 */
public final class BankClickListener implements View.OnClickListener {
    public final BankAdapter bankAdapter;
    public final int position;

    public BankClickListener(BankAdapter bankAdapter, int position) {
        this.bankAdapter = bankAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BankAdapter.BankSelectionListener listener = bankAdapter.listener;
        banking.BankInfo bank = bankAdapter.banks.get(position);
        // The cast fails unless the adapter was built with a PaytmBankSelector, which its
        // constructor requires.
        PaytmBankSelector selector = (PaytmBankSelector) listener;
        String channelCode = bank.channelCode;
        PaytmPaymentActivity activity = selector.activity;
        if (!channelCode.equals("")) {
            // The request uses the bank's channel code with the "NONE" argument and is started
            // through the activity's transactionManager.
            NetBankingRequestModel model = new NetBankingRequestModel("NONE", channelCode);
            activity.transactionManager.startTransaction(activity, model);
        } else {
            Toast.makeText(activity, "Please select Bank.", Toast.LENGTH_LONG).show();
        }
    }
}
