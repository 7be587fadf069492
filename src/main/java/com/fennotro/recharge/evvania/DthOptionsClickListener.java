/*
 * Opens the DTH options dialog for AdisDTHActivity's plan button, offering a heavy refresh and
 * customer care. Each option's listener gets this object, to reach the activity, and the dialog,
 * so it can close it before acting. A new dialog is built on every click.
 */
package com.fennotro.recharge.evvania;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.ViewUtils;

import in.srplus.R;

public final class DthOptionsClickListener implements View.OnClickListener {

    public final AdisDTHActivity activity;

    public DthOptionsClickListener(AdisDTHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder zoneDialogBuilder = new AlertDialog.Builder(activity);
        View dthView = LayoutInflater.from(activity).inflate(R.layout.dth_view, null);
        TextView btnHeavyRefresh = dthView.findViewById(R.id.btnHeavyRefresh);
        TextView btnCustomerCare = dthView.findViewById(R.id.btnCustomerCare);

        zoneDialogBuilder.setView(dthView);

        AlertDialog zoneDialog = zoneDialogBuilder.create();

        // A transparent window background lets the dth_view layout's own shape show instead of the
        // default dialog frame.
        zoneDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // If show fails, the exception is only printed, and the buttons below are still wired.
        try {
            zoneDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        btnHeavyRefresh.setOnClickListener(new HeavyRefreshClickListener(this, zoneDialog));
        btnCustomerCare.setOnClickListener(new CustomerCareClickListener(this, zoneDialog));

        ViewUtils.applyClickEffect(btnHeavyRefresh, btnCustomerCare);
    }
}
