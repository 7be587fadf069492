/*
 * List adapter that draws each Transaction as a row with number, amount, ID, date, operator name
 * and logo. It colours the status badge by status code and opens TransactionHistoryDetails for the
 * tapped row. Two different ViewUtils classes are used: the imported one for coloured text, and
 * the same-package one, written out in full, for the click effect.
 */
package com.fennotro.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.ViewUtils;
import com.fennotro.wallet.TransactionHistoryDetails;

import in.srplus.R;

import java.util.ArrayList;

public final class TransactionAdapter extends ArrayAdapter<Transaction> {

    public final Context context;
    public final int layoutId;
    public final ArrayList<Transaction> transactions;
    public final Boolean isReportView;

    /**
     * The same raw list is handed to ArrayAdapter and kept for getView, so both read one list; its
     * elements must be Transaction objects.
     */
    public TransactionAdapter(Context context, ArrayList transactions, Boolean isReportView) {
        super(context, R.layout.list_item_transaction, transactions);
        this.context = context;
        this.layoutId = R.layout.list_item_transaction;
        this.transactions = transactions;
        this.isReportView = isReportView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no colours from an
        // earlier row carry over.
        View view = LayoutInflater.from(context).inflate(layoutId, null);

        ImageView ivOperator = view.findViewById(R.id.ivOperator);
        TextView tvStatus = view.findViewById(R.id.tvStatus);
        TextView tvNumber = view.findViewById(R.id.tvNumber);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        TextView tvOperator = view.findViewById(R.id.tvOperator);
        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);

        final Transaction transaction = transactions.get(position);

        tvNumber.setText(transaction.getNumber());
        tvAmount.setText(transaction.getAmount());
        tvTransactionID.setText("Tx. ID " + transaction.getTransactionID());
        tvDate.setText(transaction.getTransactionDateTime());
        tvOperator.setText(transaction.getOperator());

        AppUtils.loadBannerImage(context, ivOperator, transaction.getOperatorImage());

        // Status text must equal the string form of a StatusCodes constant exactly. Codes one,
        // three, two, four and five map to green success, red failed, yellow pending, blue refund
        // and gray request. Any other status leaves the badge and ID as the layout defines them.
        if (transaction.getStatus().equals(StatusCodes.CODE_ONE.toString())) {
            ViewUtils.setTextWithColor(context, R.color.green, tvStatus, R.string.success);
            tvStatus.setBackground(context.getDrawable(R.drawable.green_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.green));
        } else if (transaction.getStatus().equals(StatusCodes.CODE_THREE.toString())) {
            ViewUtils.setTextWithColor(context, android.R.color.holo_red_dark, tvStatus, R.string.failed);
            tvStatus.setBackground(context.getDrawable(R.drawable.red_background));
            tvTransactionID.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
        } else if (transaction.getStatus().equals(StatusCodes.CODE_TWO.toString())) {
            ViewUtils.setTextWithColor(context, R.color.yellow, tvStatus, R.string.pending);
            tvStatus.setBackground(context.getDrawable(R.drawable.yellow_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.yellow));
        } else if (transaction.getStatus().equals(StatusCodes.CODE_FOUR.toString())) {
            ViewUtils.setTextWithColor(context, R.color.blue, tvStatus, R.string.refund);
            tvStatus.setBackground(context.getDrawable(R.drawable.blue_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.blue));
        } else if (transaction.getStatus().equals(StatusCodes.CODE_FIVE.toString())) {
            ViewUtils.setTextWithColor(context, R.color.gray, tvStatus, R.string.request);
            tvStatus.setBackground(context.getDrawable(R.drawable.gray_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.gray));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TransactionHistoryDetails.class);
                // putExtra takes the Transaction object directly, so Transaction is Serializable
                // or Parcelable; isReportView is passed on to the details screen.
                intent.putExtra("Transaction", transaction);
                intent.putExtra("isReportView", isReportView);
                context.startActivity(intent);
            }
        });

        // The package name is written out because the imported com.fennotro.ViewUtils would
        // otherwise hide this package's class of the same name.
        com.fennotro.data.ViewUtils.applyClickEffect(view);

        return view;
    }

}
