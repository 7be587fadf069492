/*
 * Binds QRCollection records into recycler rows. The adapter claims only QRCollection items and
 * creates a holder that caches the row's five text views. It fills them with the amount, customer
 * name, reformatted date, UPI reference and a coloured status label. Each bind also attaches a
 * QRCollectionClickListener that opens that record's detail screen.
 */
package com.fennotro.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.srplus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;

public final class QRCollectionAdapter extends BaseRecyclerAdapter {
    public final Context context;
    public final int layoutId;

    public QRCollectionAdapter(Context context) {
        this.context = context;
        this.layoutId = R.layout.qr_collection_view;
    }

    @Override
    public final boolean isForItem(Object item) {
        // Only QRCollection instances are accepted, which bindViewHolder depends on when it casts
        // its data.
        return (item instanceof QRCollection);
    }

    @Override
    public final BaseViewHolder createViewHolder(ViewGroup parent) {
        return new QRCollectionViewHolder(BaseRecyclerAdapter.inflate(parent, layoutId));
    }

    /**
     * Looks up the five row views once per holder, so each bind only sets their contents.
     */
    public final class QRCollectionViewHolder extends BaseViewHolder<QRCollection> {
        public final TextView amountView;
        public final TextView customerNameView;
        public final TextView dateView;
        public final TextView referenceView;
        public final TextView statusView;

        public QRCollectionViewHolder(View itemView) {
            super(itemView);
            amountView = itemView.findViewById(R.id.tvAmount);
            customerNameView = itemView.findViewById(R.id.tvCustomerName);
            dateView = itemView.findViewById(R.id.tvTransactionDate);
            referenceView = itemView.findViewById(R.id.tvReferenceNo);
            statusView = itemView.findViewById(R.id.tvStatus);
        }
    }

    @Override
    public final void bindViewHolder(BaseViewHolder holder, Object data) {
        BigDecimal amount;
        QRCollectionViewHolder qrCollectionViewHolder = (QRCollectionViewHolder) holder;
        QRCollection qrCollectionData = (QRCollection) data;

        // Any failure building the BigDecimal, such as a null or non-numeric amount, shows 0
        // instead.
        try {
            amount = new BigDecimal(qrCollectionData.getAmount());
        } catch(Exception e) {
            amount = BigDecimal.ZERO;
        }

        // stripTrailingZeros drops padding, turning "150.50" into "150.5", and toPlainString then
        // shows "100.00" as "100" rather than the exponent form "1E+2".
        qrCollectionViewHolder.amountView.setText(amount.stripTrailingZeros().toPlainString());

        qrCollectionViewHolder.customerNameView.setText(qrCollectionData.getCustomerName());

        String formattedDate = "";
        try {
            // Reparses a 24-hour "yyyy-MM-dd HH:mm:ss" value into day-first 12-hour text with an
            // AM/PM marker, so 13:05:00 becomes 01:05:00 PM. On ParseException the date view is
            // set to empty text.
            formattedDate = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(qrCollectionData.getTransactionDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        qrCollectionViewHolder.dateView.setText(formattedDate);

        qrCollectionViewHolder.referenceView.setText(qrCollectionData.getUpiReferenceNumber());
        // A new listener is made on every bind, so a recycled row always opens the record it
        // currently shows.
        qrCollectionViewHolder.itemView.setOnClickListener(new QRCollectionClickListener(this, qrCollectionData));


        // A null status hides the label entirely.
        if (qrCollectionData.getStatus() != null) {
            qrCollectionViewHolder.statusView.setVisibility(View.VISIBLE);

            // Statuses are compared with the ApprovalStatus names. A non-null status matching none
            // of the four keeps the view visible without setting its text or colour here.
            if (qrCollectionData.getStatus().equals(ApprovalStatus.APPROVED.toString())) {
                qrCollectionViewHolder.statusView.setTextColor(this.context.getResources().getColor(R.color.green));
                qrCollectionViewHolder.statusView.setText(R.string.approved);
            } else if (qrCollectionData.getStatus().equals(ApprovalStatus.REJECTED.toString())) {
                qrCollectionViewHolder.statusView.setTextColor(this.context.getResources().getColor(android.R.color.holo_red_dark));
                qrCollectionViewHolder.statusView.setText(R.string.rejected);
            } else if (qrCollectionData.getStatus().equals(ApprovalStatus.PROCESSING.toString())) {
                qrCollectionViewHolder.statusView.setTextColor(this.context.getResources().getColor(R.color.yellow));
                qrCollectionViewHolder.statusView.setText(R.string.processing);
            } else if (qrCollectionData.getStatus().equals(ApprovalStatus.FAILED.toString())) {
                qrCollectionViewHolder.statusView.setTextColor(this.context.getResources().getColor(android.R.color.holo_red_dark));
                qrCollectionViewHolder.statusView.setText(R.string.failed);
            }
        } else {
            qrCollectionViewHolder.statusView.setVisibility(View.GONE);
        }
    }
}
