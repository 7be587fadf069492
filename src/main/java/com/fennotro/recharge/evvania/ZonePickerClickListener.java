/*
 * Handles the DTH plan button. It requires a selected operator, then shows a two-option zone
 * dialog whose OK button is handled by ZoneOkClickListener. A new dialog is built on every click,
 * and no plans are requested until OK is pressed.
 */
package com.fennotro.recharge.evvania;

import forms.FormUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

public final class ZonePickerClickListener implements View.OnClickListener {
    public final AdisDTHActivity activity;

    public ZonePickerClickListener(AdisDTHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Same "" or "0" test for no operator as the rest of the screen. Without an operator, only
        // a toast is shown.
        if (FormUtils.textEquals(activity.txtOperatorID, "") || FormUtils.textEquals(activity.txtOperatorID, "0")) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.please_select_operator));
        } else {
            AlertDialog.Builder zoneDialogBuilder = new AlertDialog.Builder(activity);
            View zoneView = LayoutInflater.from(activity).inflate(R.layout.zone_view, null);
            RadioButton rbSouthIndia = zoneView.findViewById(R.id.rbSouthIndia);
            // Only rbSouthIndia is passed on; the rest-of-India choice is inferred from the south
            // button being unchecked.
            RadioButton rbRestOfIndia = zoneView.findViewById(R.id.rbRestOfIndia);
            Button btnOK = zoneView.findViewById(R.id.btnOK);

            zoneDialogBuilder.setView(zoneView);

            AlertDialog zoneDialog = zoneDialogBuilder.create();

            // If show fails, the exception is only printed, and the OK listener is still attached.
            try {
                zoneDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            btnOK.setOnClickListener(new ZoneOkClickListener(this, zoneDialog, rbSouthIndia));
            ViewUtils.applyClickEffect(btnOK);
        }
    }
}
