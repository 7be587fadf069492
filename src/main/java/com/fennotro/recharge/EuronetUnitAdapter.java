/*
 * Builds billing-unit rows: the base ArrayAdapter fills txt1 with each item's toString(), and
 * getView fills txt2 with the billingUnitName of the same position.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.srplus.R;

import java.util.ArrayList;

public final class EuronetUnitAdapter extends ArrayAdapter<ElectricityEuronet.BillingUnitItem> {

    public final ElectricityEuronet euronet;

    public EuronetUnitAdapter(ElectricityEuronet euronet, Context context, ArrayList<ElectricityEuronet.BillingUnitItem> items) {
        super(context, R.layout.billing_unit_row, R.id.txt1, items);
        this.euronet = euronet;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View v = super.getView(i, view, parent);
        TextView txt = v.findViewById(R.id.txt2);
        // The name comes from the adapter attached to the held ElectricityEuronet's
        // txtBillingUnit, not from this adapter's list, so the two must line up by index.
        txt.setText(((ElectricityEuronet.BillingUnitItem) euronet.txtBillingUnit.getAdapter().getItem(i)).billingUnitName);
        return v;
    }
}
