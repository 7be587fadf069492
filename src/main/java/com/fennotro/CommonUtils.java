package com.fennotro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.data.AppUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

/** ViewUtils (the screens' text, date and location helpers) under another name. */
public final class CommonUtils extends ViewUtils {
    public static Date dateFromParseError(ParseException exception) {
        return handleParseError(exception);
    }

    public static String getEditTextText(EditText editText) {
        return getEditTextValue(editText);
    }

    public static String getTextViewText(TextView textView) {
        return getTextViewValue(textView);
    }

    public static boolean isValidNumber(EditText editText) {
        return isEditTextFilled(editText);
    }

    // Puts the encrypted trimmed text under key.
    public static void putTextInputValue(TextView textView, Map map, String key) {
        map.put(key, AppUtils.encryptAes(textView.getText().toString().trim()));
    }

    public static void showDatePicker(DatePicker datePicker, DatePickerDialog dialog) {
        showMaxDatePicker(datePicker, dialog);
    }
}
