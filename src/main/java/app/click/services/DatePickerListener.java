/*
 * Writes the date chosen in a DatePickerDialog into an EditText as dd/MM/yyyy, going through a
 * parse and a reformat so the day and month come out zero-padded.
 */
package app.click.services;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.fennotro.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final EditText dateField;

    public DatePickerListener(EditText dateField) {
        this.dateField = dateField;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Date d;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
            // The picker's month is zero-based, hence the +1. Day 5 with month index 2 is parsed
            // from "5/3/" plus the year, and formatDate then writes it as "05/03/" plus the year.
            d = inputFormat.parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // A parse failure takes its fallback date from ViewUtils.handleParseError, and that
            // value is formatted the same way.
            d = ViewUtils.handleParseError(e);
        }
        String dob = ViewUtils.formatDate("dd/MM/yyyy", d);
        dateField.setText(dob);
    }
}
