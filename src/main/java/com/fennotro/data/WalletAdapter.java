/*
 * ListView adapter over a list of Wallet rows; for each row it inflates list_item_wallet and fills
 * five text views. It keeps the same list reference it gives the superclass, so both see the same
 * contents.
 */
package com.fennotro.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.srplus.R;

import java.util.ArrayList;

/** One row per wallet summary entry: date, remark, credit, debit and the balance after it. */
public final class WalletAdapter extends ArrayAdapter<Wallet> {

    public final Context context;
    public final ArrayList<Wallet> items;

    public WalletAdapter(Context context, ArrayList<Wallet> items) {
        super(context, R.layout.list_item_wallet, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates a new row only otherwise.
        // Passing parent with attachToRoot false applies its layout params without adding the view
        // twice.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.list_item_wallet, parent, false);
        Wallet wallet = items.get(position);

        ((TextView) view.findViewById(R.id.tvDate)).setText(wallet.getDate());
        ((TextView) view.findViewById(R.id.tvRemark)).setText(wallet.getRemark());
        ((TextView) view.findViewById(R.id.tvCredit)).setText(wallet.getCredit().toPlainString());
        ((TextView) view.findViewById(R.id.tvDebit)).setText(wallet.getDebit().toPlainString());
        ((TextView) view.findViewById(R.id.tvBalance)).setText(wallet.getBalance().toPlainString());
        return view;
    }
}
