/*
 * Binds Order items to rows of the order_view layout, showing id, order id, status text from
 * OrderStatus.getStatusText, total price and the date rewritten from year-month-day into
 * day-month-two-digit-year form. Each holder installs its click listener once, when it is created.
 * On a tap it reads the id text the latest bind left in the row, puts it as the "OrderID" extra
 * and starts OrdersDetailsActivity for a result through the stored activity.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.ViewUtils;
import com.fennotro.ecommerce.OrdersDetailsActivity;

import in.srplus.R;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class OrderAdapter extends BaseRecyclerAdapter {

    public final int layoutId;
    public final Context context;
    public final Activity activity;

    public OrderAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.layoutId = R.layout.order_view;
    }

    @Override
    public final boolean isForItem(Object item) {
        return item instanceof Order;
    }

    @Override
    public final BaseViewHolder createViewHolder(ViewGroup viewGroup) {
        return new OrderViewHolder(BaseRecyclerAdapter.inflate(viewGroup, this.layoutId));
    }

    @Override
    public final void bindViewHolder(BaseViewHolder holder, Object item) {
        OrderViewHolder viewHolder = (OrderViewHolder) holder;
        Order order = (Order) item;
        viewHolder.idText.setText(order.id);
        viewHolder.orderIdText.setText(order.orderId);
        String orderStatus = OrderStatus.getStatusText(context, order.status);
        viewHolder.statusText.setText(orderStatus);
        viewHolder.totalPriceText.setText(order.totalPrice);

        String date1;
        try {
            // A date string not in yyyy-MM-dd form makes parse throw ParseException, and the row
            // then shows an empty date instead of failing the bind; the output pattern drops the
            // century, so the year shows as two digits.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(order.date);
            SimpleDateFormat dt1 = new SimpleDateFormat("dd-MM-yy");
            date1 = dt1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            date1 = "";
        }

        viewHolder.orderDateText.setText(date1);
    }

    public final class OrderViewHolder extends BaseViewHolder<Order> {

        public final TextView idText, orderIdText, statusText, totalPriceText, orderDateText;

        public OrderViewHolder(View view) {
            super(view);
            statusText = view.findViewById(R.id.tvStatus);
            orderIdText = view.findViewById(R.id.tvOrderID);
            orderDateText = view.findViewById(R.id.tvOrderDate);
            totalPriceText = view.findViewById(R.id.tvTotalPrice);
            idText = view.findViewById(R.id.tvID);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(context, OrdersDetailsActivity.class);
                    // Reads the id from the row's text view at click time instead of capturing an
                    // Order, so the extra follows whichever order was last bound to this recycled
                    // holder.
                    ViewUtils.putTextExtra(idText, intent, "OrderID");
                    // The calling activity must match request code 9876 in onActivityResult to
                    // recognise the reply from the details screen.
                    activity.startActivityForResult(intent, 9876);
                }
            });
        }
    }
}
