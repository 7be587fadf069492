/*
 * Validates the mobile-number parameter before moving on to plan selection. It finds the "number"
 * row in service.parametersLayout by its parameter index, and does nothing if there is no such
 * row. Checks run in order: an operator must be chosen, and the number must not be empty. For
 * service id "1" the number must also be exactly 10 characters and filled. Service id "4" then
 * opens a zone dialog whose OK button is handled by ZoneSelectListener. Any other service goes
 * straight to AdisMobilePlansActivity, and the result returns to the service activity.
 */
package com.fennotro.services;

import forms.FormUtils;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ViewUtils;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.evvania.AdisMobilePlansActivity;

import in.srplus.R;

public final class MobileRechargeClickListener implements View.OnClickListener{

    public final Service1 service;

    public MobileRechargeClickListener(Service1 service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        EditText number = null;
        // indexOfBackendName gives -1 when no parameter matches, and a found index is used
        // directly as the child position in parametersLayout.
        int mobileIndex = service.indexOfBackendName("number");
        if (mobileIndex > -1) {
            number = service.parametersLayout.getChildAt(mobileIndex).findViewById(R.id.txtParameter);
        }
        if (number != null) {
            // An operator id of "" or "0" both count as no operator selected.
            if (FormUtils.textEquals(service.operatorIdView, "") || FormUtils.textEquals(service.operatorIdView, "0")) {
                // Please select an Operator.
                AppUtils.showToast(service, service.getResources().getString(R.string.please_select_operator));
            } else if (FormUtils.textEquals(number, "")) {
                // Please enter Mobile Number
                String message;
                // For service ids other than "1", the field's own hint doubles as the error
                // message.
                if (!service.serviceParameters.getService_id().equals(String.valueOf(1))) {
                    message = number.getHint().toString();
                } else {
                    message = service.getResources().getString(R.string.please_enter_mobile_number);
                }
                number.setError(message);
                number.requestFocus();
            } else if (service.serviceParameters.getService_id().equals(String.valueOf(1)) && (!(FormUtils.textLength(number) == 10 && ViewUtils.isEditTextFilled(number)))) {
                // Please enter a valid Mobile Number
                String message = service.getResources().getString(R.string.please_enter_valid_mobile_number);
                // Reached only for service id "1" when the text is not exactly 10 characters or
                // isEditTextFilled fails. For example, a 9-digit entry lands here.
                number.setError(message);
                number.requestFocus();
            } else if (service.serviceParameters.getService_id().equals(String.valueOf(4))) {
                // Service id "4" does not open a plans screen from here; the zone dialog collects
                // a zone first, and ZoneSelectListener starts the next screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(service);
                View zoneView = LayoutInflater.from(service).inflate(R.layout.zone_view, null);
                RadioButton southIndiaButton = zoneView.findViewById(R.id.rbSouthIndia);
                RadioButton restOfIndiaButton = zoneView.findViewById(R.id.rbRestOfIndia);
                Button okButton = zoneView.findViewById(R.id.btnOK);

                builder.setView(zoneView);

                final AlertDialog dialog = builder.create();

                // A failure to show the dialog is only logged, and the OK listener is still
                // attached below.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                okButton.setOnClickListener(new ZoneSelectListener(this, dialog, southIndiaButton));

                com.fennotro.data.ViewUtils.applyClickEffect(okButton);
            } else { // Success
                // The operator id, operator name and trimmed number go to the plans screen, whose
                // result is delivered to the service under request code 5477.
                Intent intent = new Intent(service, AdisMobilePlansActivity.class);
                ViewUtils.putTextExtra(service.operatorIdView, intent, "operator_id");
                intent.putExtra("operator_name", service.operatorNameView.getText().toString().trim());
                intent.putExtra("mobile", number.getText().toString().trim());
                service.startActivityForResult(intent, 5477);
            }
        }
    }
}
