/*
 * Receives the date picked in a DatePickerDialog and writes it into the Insurance screen's
 * birthDate field as dd/MM/yyyy text.
 */
package app.recharge.dialogs;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.ViewUtils;
import com.fennotro.recharge.Insurance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class InsuranceDatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final Insurance activity;

    public InsuranceDatePickerListener(Insurance activity) {
        this.activity = activity;
    }

    @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date date;
        try {
            // DatePicker months start at 0, hence month + 1. Parsing and then reformatting pads
            // single digits, so day 5 of month 0 becomes 05/01/ followed by the year.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // On a parse failure, the value from ViewUtils.handleParseError is formatted in place
            // of a parsed date.
            date = ViewUtils.handleParseError(e);
        }

        String dateString = ViewUtils.formatDate("dd/MM/yyyy", date);
        activity.birthDate.setText(dateString);
    }
}
