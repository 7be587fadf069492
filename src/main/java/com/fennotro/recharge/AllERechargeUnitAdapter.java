/*
 * Fills a billing-unit list: the base ArrayAdapter puts each item's toString() into txt1 of
 * billing_unit_row, and getView then adds the item's billingUnitName in txt2.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.srplus.R;

import java.util.ArrayList;

public final class AllERechargeUnitAdapter extends ArrayAdapter<ElectricityAllERecharge.BillingUnitItem> {

    public final ElectricityAllERecharge recharge;

    public AllERechargeUnitAdapter(ElectricityAllERecharge recharge, Context context, ArrayList<ElectricityAllERecharge.BillingUnitItem> items) {
        super(context, R.layout.billing_unit_row, R.id.txt1, items);
        this.recharge = recharge;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View v = super.getView(i, view, parent);
        TextView txt = v.findViewById(R.id.txt2);
        // The name is read through the adapter set on the held ElectricityAllERecharge's
        // billingUnitInput, not from this adapter's own list, so position i has to mean the same
        // item in both.
        txt.setText(((ElectricityAllERecharge.BillingUnitItem) recharge.billingUnitInput.getAdapter().getItem(i)).billingUnitName);
        return v;
    }
}
