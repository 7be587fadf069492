/*
 * Date picker callback that writes the picked date into the Profile birthDate view. It builds a
 * day/month/year string, parses it into a Date and formats it again through ViewUtils.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ProfileDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final com.fennotro.profile.Profile profile;

    public ProfileDateSetListener(com.fennotro.profile.Profile profile) {
        this.profile = profile;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, hence the +1: day 5, month 0, year 1990 gives the
        // unpadded "5/1/1990".
        String dateString = dayOfMonth + "/" + (month + 1) + "/" + year;

        Date date;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            // If the parse fails, the Date comes from ViewUtils.handleParseError instead.
            date = ViewUtils.handleParseError(e);
        }

        dateString = ViewUtils.formatDate("dd/MM/yyyy", date);
        this.profile.birthDate.setText(dateString);
    }
}
