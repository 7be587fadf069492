/*
 * Lists net-banking banks in a RecyclerView. Each row shows the bank's icon, loaded through Glide,
 * its name, and markers for disabled and low-success-rate banks. Each bound row gets a
 * BankClickListener that holds this adapter and the row position. The listener reads this
 * adapter's banks and listener fields and casts the listener back to PaytmBankSelector. The
 * constructor takes PaytmPaymentActivity and PaytmBankSelector, so PaytmBankSelector must
 * implement BankSelectionListener for the assignment to compile.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import in.srplus.R;

import java.util.ArrayList;
import java.util.List;

public final class BankAdapter
        extends RecyclerView.Adapter<BankAdapter.BankViewHolder> {

    public final Context context;
    /**
     * The list is kept by reference and read by BankClickListener by position.
     */
    public final List<banking.BankInfo> banks;
    public final BankSelectionListener listener;

    /**
     * This interface has no methods. It is only the declared type of listener, and
     * BankClickListener casts it to PaytmBankSelector.
     */
    public interface BankSelectionListener {
    }

    public BankAdapter(
            PaytmPaymentActivity context, ArrayList<banking.BankInfo> banks, PaytmBankSelector listener
    ) {
        this.context = context;
        this.banks = banks;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nb_bank, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankViewHolder holder, int position) {
        // The icon uses the adapter's stored context, not the parent's context.
        loadBankIcon(context, holder.icon, banks.get(position).iconUrl);

        holder.name.setText(banks.get(position).bankName);

        // Both branches set visibility, because recycled holders keep the state of the bank they
        // showed before. A disabled item view does not deliver its click to the listener.
        if (banks.get(position).disabled) {
            holder.disabledView.setVisibility(View.VISIBLE);
            holder.itemView.setEnabled(false);
        } else {
            holder.disabledView.setVisibility(View.GONE);
            holder.itemView.setEnabled(true);
        }

        if (banks.get(position).lowSuccessRate) {
            holder.lowSuccessRateView.setVisibility(View.VISIBLE);
        } else {
            holder.lowSuccessRateView.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind, and it captures the position that was bound.
        holder.itemView.setOnClickListener(new BankClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    public static final class BankViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final TextView disabledView;
        public final TextView lowSuccessRateView;

        public BankViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_nbIcon);
            name = itemView.findViewById(R.id.tv_nbName);
            disabledView = itemView.findViewById(R.id.tvDisabled);
            lowSuccessRateView = itemView.findViewById(R.id.tvLowSuccessRate);
        }
    }

    /**
     * An empty URL shows the background_7 drawable directly. Otherwise Glide loads the URL with
     * that drawable as placeholder and caches it on disk. A null URL throws in equals; the catch
     * logs it and the image is left as it was.
     */
    public static void loadBankIcon(Context context, ImageView imageView, String url) {
        try {
            if (!url.equals("")) {
                RequestOptions requestOptions =
                        new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.background_7)
                        .apply(requestOptions)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.background_7);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
