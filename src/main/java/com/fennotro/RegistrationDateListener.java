/*
 * Turns the date picked in a DatePickerDialog into zero-padded dd/MM/yyyy text and writes it into
 * the registration form's birth-date field.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RegistrationDateListener implements DatePickerDialog.OnDateSetListener {
    public final CustomerRegistration registration;

    public RegistrationDateListener(CustomerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months start at 0, so 5 March 2001 arrives as (2001, 2, 5) and becomes
        // "5/3/2001", which the parse and format then turn into "05/03/2001".
        String dob = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        Date date;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
            date = sdf1.parse(dob);
        } catch (ParseException e) {
            date = ViewUtils.handleParseError(e);
        }
        dob = ViewUtils.formatDate("dd/MM/yyyy", date);
        registration.birthDateInput.setText(dob);
    }
}
