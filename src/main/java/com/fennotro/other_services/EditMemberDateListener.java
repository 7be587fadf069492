/*
 * Turns the day, month and year chosen in a date picker into dd/MM/yyyy text and writes it into
 * the edit-member screen's birth date field. The picked values are joined as text, parsed into a
 * Date, and then formatted through ViewUtils.formatDate with the same pattern.
 */
package com.fennotro.other_services;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class EditMemberDateListener implements DatePickerDialog.OnDateSetListener {
    public final EditMember member;

    public EditMemberDateListener(EditMember member) {
        this.member = member;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Date date;
        try {
            // the picker's month is zero-based
            String date_of_birth = day + "/" + (month + 1) + "/" + year;
            // Parsing accepts unpadded parts, so day 5, month 2 and year 1990 arrive here as
            // 5/3/1990. If parsing throws, the Date returned by ViewUtils.handleParseError is
            // formatted instead.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(date_of_birth);
        } catch (ParseException e) {
            date = ViewUtils.handleParseError(e);
        }
        String formatted_date = ViewUtils.formatDate("dd/MM/yyyy", date);
        member.birthDate.setText(formatted_date);
    }
}
