/*
 * Handles the OK button of the custom amount dialog. It parses the typed text as a double, and
 * blank or unparseable text counts as 0.0. A value of zero or less puts an error on the input and
 * refocuses it. A positive value is copied, as the raw typed text, into both the parameter field
 * and the parameter id view.
 */
package com.fennotro.services;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.ViewUtils;

import in.srplus.R;

public final class CustomAmountListener implements DialogInterface.OnClickListener {

    public final ParameterMenuListener menuListener;
    public final EditText amountInput;
    public final TextView parameterIdView;

    public CustomAmountListener(ParameterMenuListener menuListener, EditText amountInput, TextView parameterIdView) {
        this.menuListener = menuListener;
        this.amountInput = amountInput;
        this.parameterIdView = parameterIdView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String amount = ViewUtils.getEditTextValue(amountInput);
        Double amt;
        try {
            amt = Double.parseDouble(amount);
        } catch (Exception e) {
            amt = 0.0;
        }

        // Zero and negative values both land here, so "0", "-5" and "abc" are all rejected the
        // same way.
        if (amt.compareTo(0.0) <= 0) {
            Service1 serviceClass = menuListener.clickListener.service;
            amountInput.setError(serviceClass.getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // The original string is stored, not the parsed double, so "100" stays "100" rather
            // than "100.0".
            menuListener.clickListener.parameterText.setText(amount);
            parameterIdView.setText(amount);
        }
    }
}
