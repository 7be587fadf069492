/*
 * Writes the birth date chosen in a date picker into the member registration form's birth date
 * input. The picked values go through the same parse-and-format steps as in the edit-member date
 * listener.
 */
package com.fennotro.other_services;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MemberRegistrationDateListener implements DatePickerDialog.OnDateSetListener {
    public final MemberRegistration registration;

    public MemberRegistrationDateListener(MemberRegistration registration) {
        this.registration = registration;
    }

    @Override
    public final void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        Date date;
        try {
            // The picker counts months from 0, so one is added; 7 March 1990 arrives as month 2
            // and becomes 7/3/1990 before parsing.
            String date_of_birth = day + "/" + (month + 1) + "/" + year;
            date = new SimpleDateFormat("dd/MM/yyyy").parse(date_of_birth);
        } catch (ParseException e) {
            // If parsing fails, the Date returned by ViewUtils.handleParseError is formatted
            // instead.
            date = ViewUtils.handleParseError(e);
        }
        final String formatted_date = ViewUtils.formatDate("dd/MM/yyyy", date);
        this.registration.birthDateInput.setText(formatted_date);
    }
}
