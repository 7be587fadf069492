/*
 * Handles the zone dialog's OK button: it turns the radio choice into a zone code and opens
 * AdisDTHPlansActivity for the selected operator. The plan's Amount comes back under code 6489 and
 * fills the amount field.
 */
package com.fennotro.recharge.evvania;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

public final class ZoneOkClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final ZonePickerClickListener zonePicker;
    public final RadioButton rbSouthIndia;

    public ZoneOkClickListener(ZonePickerClickListener zonePicker, AlertDialog dialog, RadioButton rbSouthIndia) {
        this.zonePicker = zonePicker;
        this.dialog = dialog;
        this.rbSouthIndia = rbSouthIndia;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        // Only the south button is checked. When it is not checked, including when neither button
        // is selected, "131" is sent.
        String zone = rbSouthIndia.isChecked() ? "132" : "131";

        ZonePickerClickListener zoneDialog = this.zonePicker;
        Intent intent = new Intent(zoneDialog.activity, AdisDTHPlansActivity.class);
        intent.putExtra("OperatorID", zoneDialog.activity.txtOperatorID.getText().toString().trim());
        intent.putExtra("zone", zone);
        // Started from the activity so that its onActivityResult receives the 6489 result.
        zoneDialog.activity.startActivityForResult(intent, 6489);
    }
}
