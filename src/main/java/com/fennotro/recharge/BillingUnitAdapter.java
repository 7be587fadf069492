/*
 * Fills billing_unit_row rows: the base ArrayAdapter writes each BillingUnit's toString() into
 * txt1, and getView then adds its unitName in txt2.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.srplus.R;

import java.util.ArrayList;

public final class BillingUnitAdapter extends ArrayAdapter<Electricity.BillingUnit> {

    public final Electricity electricity;

    public BillingUnitAdapter(Electricity electricity, Context context, ArrayList<Electricity.BillingUnit> billingUnits) {
        super(context, R.layout.billing_unit_row, R.id.txt1, billingUnits);
        this.electricity = electricity;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View v = super.getView(i, view, parent);
        TextView txt = v.findViewById(R.id.txt2);
        // The unit is read back through the adapter set on the held Electricity's
        // billingUnitInput, so that adapter must list the same items in the same order as this
        // one.
        txt.setText(((Electricity.BillingUnit) electricity.billingUnitInput.getAdapter().getItem(i)).unitName);
        return v;
    }
}
