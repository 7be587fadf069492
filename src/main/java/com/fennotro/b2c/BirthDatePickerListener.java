/*
 * Turns the date picked in the birth-date dialog into dd/MM/yyyy text and writes it into the
 * registration form's birth-date field.
 */
package com.fennotro.b2c;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class BirthDatePickerListener implements DatePickerDialog.OnDateSetListener {

    public final UserRegistration registration;

    public BirthDatePickerListener(UserRegistration registration) {
        this.registration = registration;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            // DatePicker months are zero-based, so one is added: year 1990, month 0, day 5 becomes
            // "5/1/1990". That is parsed, then passed to ViewUtils.formatDate with the same
            // pattern.
            date = format.parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            date = ViewUtils.handleParseError(e);
        }
        String pattern = ViewUtils.formatDate("dd/MM/yyyy", date);
        registration.birthDateInput.setText(pattern);
    }
}
