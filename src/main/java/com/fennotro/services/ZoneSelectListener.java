/*
 * Handles the OK button of the zone dialog. It dismisses the dialog and picks zone "132" when the
 * south India button is checked, otherwise "131". It then starts AdisDTHPlansActivity with the
 * trimmed operator id and zone, and the result returns to the service under request code 6489.
 */
package com.fennotro.services;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.evvania.AdisDTHPlansActivity;

public final class ZoneSelectListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final RadioButton southIndiaButton;
    public final MobileRechargeClickListener clickListener;

    public ZoneSelectListener(MobileRechargeClickListener clickListener, AlertDialog dialog, RadioButton southIndiaButton) {
        this.clickListener = clickListener;
        this.dialog = dialog;
        this.southIndiaButton = southIndiaButton;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        // Any state other than the south button being checked, including neither button checked,
        // keeps the default "131".
        String zone = "131"; // 131: Rest of India and 132: South India.

        if (southIndiaButton.isChecked()) {
            zone = "132";
        }

        Intent intent = new Intent(clickListener.service, AdisDTHPlansActivity.class);
        intent.putExtra("OperatorID", clickListener.service.operatorIdView.getText().toString().trim());
        intent.putExtra("zone", zone);
        clickListener.service.startActivityForResult(intent, 6489);
    }
}
