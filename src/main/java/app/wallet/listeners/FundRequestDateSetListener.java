/*
 * Turns the date chosen in a date picker dialog into text for the fund request's paymentDate
 * field, by building a day/month/year string, parsing it with dd/MM/yyyy, and handing the Date to
 * ViewUtils.formatDate with the same pattern.
 */
package app.wallet.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.ViewUtils;
import com.fennotro.wallet.FundRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FundRequestDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final FundRequest request;

    public FundRequestDateSetListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date parsedDate;
        try {
            String inputPattern = "dd/MM/yyyy";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            // DatePicker months start at 0, hence month + 1; day 5 with month index 2 gives "5/3/"
            // plus the year, which the pattern accepts because "/" separates the numeric fields.
            parsedDate = inputFormat.parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // On a parse failure, whatever handleParseError returns is used as the date and still
            // passed on to formatDate.
            parsedDate = ViewUtils.handleParseError(e);
        }
        String formattedDate = ViewUtils.formatDate("dd/MM/yyyy", parsedDate);
        request.paymentDate.setText(formattedDate);
    }
}
