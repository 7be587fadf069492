/*
 * Writes a date picked in a DatePickerDialog into the registration screen's birth date field,
 * using the dd/MM/yyyy pattern.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RegistrationDateListener implements DatePickerDialog.OnDateSetListener {
    public final EkoCustomerRegistration registrationActivity;

    public RegistrationDateListener(EkoCustomerRegistration registrationActivity) {
        this.registrationActivity = registrationActivity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String pattern = "dd/MM/yyyy";
        Date date;
        try {
            // DatePicker months count from 0, hence the +1. For example, 5 March 2000 arrives as
            // 2000, 2, 5 and becomes 5/3/2000, which is parsed and then reformatted with the same
            // pattern for display.
            date = new SimpleDateFormat(pattern).parse((dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year);
        } catch (ParseException e) {
            date = ViewUtils.handleParseError(e);
        }

        String useThisDate = ViewUtils.formatDate(pattern, date);
        registrationActivity.birthDateInput.setText(useThisDate);
    }
}
