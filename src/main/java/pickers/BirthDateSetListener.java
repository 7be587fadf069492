/*
 * Date-set callback that rebuilds the picked day, month and year as text, normalises it through
 * SimpleDateFormat, and writes the result into transfer.birthDateInput.
 */
package pickers;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the picked date into the birth date field as dd/MM/yyyy.
 */
public final class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final TeldevikMoneyTransfer transfer;

    public BirthDateSetListener(TeldevikMoneyTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String pattern = "dd/MM/yyyy";
        Date date;
        try {
            // monthOfYear is zero-based; parsing and formatting again pads day and month to two digits.
            date = new SimpleDateFormat(pattern).parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure, today's date is written instead.
            date = new Date();
        }
        // E.g. year 2024, monthOfYear 2 and day 5 build "5/3/2024", and "05/03/2024" is written.
        transfer.birthDateInput.setText(new SimpleDateFormat(pattern).format(date));
    }
}
