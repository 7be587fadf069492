/*
 * Static helpers shared by the screens. They read and trim text from EditText, TextInputEditText,
 * AutoCompleteTextView, TextView and OtpView, and format BigDecimal amounts by rounding them to a
 * scale. They also fill maps with values encrypted through AppUtils, build location requests and
 * settings checks, parse and format dates, and check the network. The class holds no fields, so
 * calls share no state.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.mukesh.OtpView;
import com.fennotro.data.AppUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ViewUtils {
    /**
     * Leading and trailing spaces are removed before the text goes to AppUtils.isValidMobile, so "
     * 98 " is checked as "98" and the answer is whatever that method returns.
     */
    public static boolean isEditTextFilled(EditText editText) {
        String value = editText.getText().toString().trim();
        return AppUtils.isValidMobile(value);
    }

    /**
     * True while the active network is connected; the launch and home screens check it before
     * going online.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no connection at all, so the null check must come
        // before isConnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Writes the rounded value into textView and returns the context's Resources so a caller can
     * go on to read strings or colors in one expression; for example 12.345 at scale 2 with
     * HALF_UP shows "12.35".
     */
    public static Resources setScaledTextAndGetResources(
            BigDecimal value,
            int scale,
            RoundingMode mode,
            TextView textView,
            Context context
    ) {
        // toPlainString keeps the text free of exponent notation whatever the scale.
        textView.setText(value.setScale(scale, mode).toPlainString());
        return context.getResources();
    }

    /**
     * Stores two entries and returns intKey boxed; when key and intKey are equal the second put
     * replaces value, so key 3 with intKey 3 leaves only secondValue under 3.
     */
    public static Integer putEntryWithIntKey(
            HashMap map,
            Integer key,
            String value,
            int intKey,
            String secondValue
    ) {
        map.put(key, value);
        map.put(intKey, secondValue);
        return intKey;
    }

    /**
     * The EditorInfo is filled in by onCreateInputConnection and then dropped; only the returned
     * connection is used.
     */
    public static InputConnection createOtpInputConnection(OtpView otpView) {
        EditorInfo editorInfo = new EditorInfo();
        return otpView.onCreateInputConnection(editorInfo);
    }

    /**
     * Both intervals are in milliseconds; priority takes one of the LocationRequest priority
     * constants.
     */
    public static LocationRequest createLocationRequest(
            long intervalMillis,
            long fastestIntervalMillis,
            int priority
    ) {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(intervalMillis);
        locationRequest.setFastestInterval(fastestIntervalMillis);
        locationRequest.setPriority(priority);
        return locationRequest;
    }

    /**
     * Wraps the single request in a LocationSettingsRequest; the returned Task finishes
     * asynchronously with either a response or a failure.
     */
    public static Task<LocationSettingsResponse> checkLocationSettings(
            LocationRequest locationRequest,
            SettingsClient settingsClient
    ) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        return settingsClient.checkLocationSettings(locationSettingsRequest);
    }

    /**
     * Compares after trimming, so "  abc " equals "abc"; letter case still matters.
     */
    public static boolean isAutoCompleteEqualTo(AutoCompleteTextView autoCompleteTextView, String value) {
        return autoCompleteTextView.getText().toString().trim().equals(value);
    }

    public static String getAutoCompleteValue(AutoCompleteTextView autoCompleteTextView) {
        return autoCompleteTextView.getText().toString().trim();
    }

    public static String getEditTextValue(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static String getTextViewValue(TextView textView) {
        return textView.getText().toString().trim();
    }

    public static String getTextInputValue(TextInputEditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Same check as isEditTextFilled, for a TextInputEditText.
     */
    public static boolean isTextInputFilled(TextInputEditText editText) {
        String value = editText.getText().toString().trim();
        return AppUtils.isValidMobile(value);
    }

    public static boolean isTextInputEqualTo(TextInputEditText editText, String value) {
        return editText.getText().toString().trim().equals(value);
    }

    public static boolean isOtpEqualTo(OtpView otpView, String value) {
        return otpView.getText().toString().trim().equals(value);
    }

    public static int getTextInputLength(TextInputEditText editText) {
        return editText.getText().toString().trim().length();
    }

    /**
     * Length after trimming, so spaces at either end are not counted.
     */
    public static int getOtpLength(OtpView otpView) {
        return otpView.getText().toString().trim().length();
    }

    /**
     * Stores the encrypted trimmed text under key and returns secondValue encrypted without
     * putting it in the map, leaving the caller to decide where that second value goes.
     */
    public static String putTrimmedTextAndGetValue(
            TextInputEditText editText,
            HashMap map,
            String key,
            String secondValue
    ) {
        String trimmedText = editText.getText().toString().trim();
        map.put(key, AppUtils.encryptAes(trimmedText));
        return AppUtils.encryptAes(secondValue);
    }

    public static void putTrimmedTextEntry(
            TextInputEditText editText,
            HashMap map,
            String key
    ) {
        String trimmedText = editText.getText().toString().trim();
        map.put(key, AppUtils.encryptAes(trimmedText));
    }

    public static void setScaledText(
            BigDecimal value,
            int scale,
            RoundingMode mode,
            TextView textView
    ) {
        textView.setText(value.setScale(scale, mode).toPlainString());
    }

    /**
     * Appends to sb in place and returns the whole buffer's text; with "Total: " already in sb, 5
     * at scale 2 with suffix " kg" gives "Total: 5.00 kg".
     */
    public static String appendScaledAmount(
            BigDecimal value,
            int scale,
            RoundingMode mode,
            StringBuilder sb,
            String suffix
    ) {
        sb.append(value.setScale(scale, mode).toPlainString());
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Returns (start - end) * ratio + offset; for start 10, end 4, ratio 0.5 and offset 1 that is
     * 6 * 0.5 + 1 = 4.
     */
    public static float interpolate(
            float start,
            float end,
            float ratio,
            float offset
    ) {
        return ((start - end) * ratio) + offset;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    /**
     * Sets the latest selectable date to the current moment before showing, so no future date can
     * be picked.
     */
    public static void showMaxDatePicker(DatePicker datePicker, DatePickerDialog dialog) {
        datePicker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    public static void setTextWithColor(
            Context context,
            int colorRes,
            TextView textView,
            int stringRes
    ) {
        // Resolves the color from its resource id first, then sets the text from a string resource
        // id.
        textView.setTextColor(context.getResources().getColor(colorRes));
        textView.setText(stringRes);
    }

    /**
     * Stores the trimmed text, so an empty view yields an empty-string extra rather than no extra.
     */
    public static void putTextExtra(TextView textView, Intent intent, String key) {
        String trimmedText = textView.getText().toString().trim();
        intent.putExtra(key, trimmedText);
    }

    /**
     * A new SimpleDateFormat per call because instances are not thread-safe; the default locale
     * and time zone apply.
     */
    public static String formatDate(String format, Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * Prints the error and returns the current date, so callers get a non-null Date; in
     * RegistrationDateListener a failed parse therefore shows today's date.
     */
    public static Date handleParseError(ParseException exception) {
        exception.printStackTrace();
        return new Date();
    }

    // Always throws a NullPointerException.
    public static void failWithClass(int first, int second, Class type) {
        throw null;
    }

    // Always throws a NullPointerException.
    public static void failWithObject(Object value) {
        throw null;
    }

    // Always throws a NullPointerException.
    public static void failWithObjectAndInts(Object value, int first, int second, int third) {
        throw null;
    }
}
