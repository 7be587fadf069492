/*
 * Lists UPI apps in a RecyclerView, showing each app's icon and name from the Paytm SDK's
 * UpiOptionsModel. Each bound row gets a UpiAppClickListener holding this adapter and the row
 * position. The listener reads this adapter's apps and listener fields and casts the listener back
 * to PaytmUpiSelector. The constructor takes a PaytmUpiSelector, so that class must implement
 * UpiSelectionListener for the assignment to compile.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.srplus.R;

import java.util.ArrayList;
import java.util.List;

import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

public final class UpiAppAdapter
        extends RecyclerView.Adapter<UpiAppAdapter.UpiAppViewHolder> {

    public final List<UpiOptionsModel> apps;
    public final UpiSelectionListener listener;

    /**
     * This interface has no methods. It is only the declared type of listener, and
     * UpiAppClickListener casts it to PaytmUpiSelector.
     */
    public interface UpiSelectionListener {
    }

    public UpiAppAdapter(
            ArrayList<UpiOptionsModel> apps,
            PaytmUpiSelector listener
    ) {
        this.apps = apps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UpiAppViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upi_app, parent, false);
        return new UpiAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UpiAppViewHolder holder, int position) {
        // Icon and name come straight from the SDK model. Both are set on every bind, so recycled
        // holders are overwritten.
        holder.icon.setImageDrawable(apps.get(position).getDrawable());
        holder.name.setText(apps.get(position).getAppName());
        // A new listener is attached on each bind, and it captures the position that was bound.
        holder.itemView.setOnClickListener(new UpiAppClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static final class UpiAppViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public UpiAppViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_appIcon);
            name = itemView.findViewById(R.id.tv_appName);
        }
    }
}
