package com.fennotro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.util.Date;

/** ViewUtils (the screens' text, date and location helpers) under another name. */
public final class InputHelper extends ViewUtils {
    public static Date onDateParseError(ParseException exception) {
        return handleParseError(exception);
    }

    public static void showDatePicker(DatePicker datePicker, DatePickerDialog dialog) {
        showMaxDatePicker(datePicker, dialog);
    }
}
