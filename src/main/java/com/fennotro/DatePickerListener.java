/*
 * Turns the date picked in a picker dialog into a dd/MM/yyyy string and writes it into the
 * registration screen's birth-date field.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Receives the chosen date from the date-picker dialog and fills the registration field. */
public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final Registration registration;

    public DatePickerListener(Registration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Date birthDate;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // The picker's month is zero-based, so 1 is added. Picking 5 March 2000 passes month 2
            // and builds 5/3/2000, which the dd/MM/yyyy pattern still parses.
            String date = day + "/" + (month + 1) + "/" + year;
            birthDate = dateFormat.parse(date);
        } catch (ParseException ex) { birthDate = ViewUtils.handleParseError(ex); }
        // Re-formatting pads the fields, so 5/3/2000 is shown as 05/03/2000.
        String birthDateString = ViewUtils.formatDate("dd/MM/yyyy", birthDate);
        registration.birthDate.setText(birthDateString);
    }
}
