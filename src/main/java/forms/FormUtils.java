package forms;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.AppUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Static helpers of the forms. Every text is read trimmed; a value put into request params is
 * encrypted with AppUtils.encryptAes, a value put into an intent is put as it is.
 */
public final class FormUtils {

    private static String text(TextView textView) {
        return textView.getText().toString().trim();
    }

    // The trimmed text equals value ("" for an empty field).
    public static boolean textEquals(TextView textView, String value) {
        return text(textView).equals(value);
    }

    public static boolean isEditTextEqualTo(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean isTextViewEqualTo(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean isTextEqualTo(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean isEmpty(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean isTextEqual(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean isEditTextFilled(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean isEditTextEmpty(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean isEditTextEqual(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean isInputEqual(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean inputEquals(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean inputMatches(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean editTextEquals(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean textViewEquals(TextView textView, String value) {
        return textEquals(textView, value);
    }

    public static boolean textMatches(TextView textView, String value) {
        return textEquals(textView, value);
    }

    // Length of the trimmed text.
    public static int textLength(TextView textView) {
        return text(textView).length();
    }

    public static int getEditTextLength(TextView textView) {
        return textLength(textView);
    }

    public static int getLength(TextView textView) {
        return textLength(textView);
    }

    public static int getTextLength(TextView textView) {
        return textLength(textView);
    }

    public static int inputLength(TextView textView) {
        return textLength(textView);
    }

    // Puts the encrypted trimmed text under key.
    public static void putText(TextView textView, Map map, String key) {
        map.put(key, AppUtils.encryptAes(text(textView)));
    }

    public static void putTrimmedText(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putEditTextEntry(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putTextEntry(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putTextViewEntry(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putTrimmedTextViewEntry(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putTextParam(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putEditTextParam(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putTextViewParam(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putParam(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putEncryptedText(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putEditTextValue(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putTextViewValue(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putTextValue(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putFieldValue(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putAmount(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putAmountValue(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putInputText(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putTextInMap(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void putTextIntoMap(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    public static void addFieldToMap(TextView textView, Map map, String key) {
        putText(textView, map, key);
    }

    // Puts the trimmed text into the intent under key.
    public static void putEditTextExtra(TextView textView, Intent intent, String key) {
        intent.putExtra(key, text(textView));
    }

    public static void putTextExtra(TextView textView, Intent intent, String key) {
        putEditTextExtra(textView, intent, key);
    }

    public static void putInputExtra(TextView textView, Intent intent, String key) {
        putEditTextExtra(textView, intent, key);
    }

    public static void putTextInIntent(TextView textView, Intent intent, String key) {
        putEditTextExtra(textView, intent, key);
    }

    public static void putFieldExtra(TextView textView, Intent intent, String key) {
        putEditTextExtra(textView, intent, key);
    }

    public static void addFieldToIntent(TextView textView, Intent intent, String key) {
        putEditTextExtra(textView, intent, key);
    }

    public static void putExtra(TextView textView, Intent intent, String key) {
        putEditTextExtra(textView, intent, key);
    }

    // Stops the loading shimmer, gives it the visibility, and returns a new empty list for the
    // rows of the reply.
    public static <T> ArrayList<T> hideShimmer(ShimmerFrameLayout shimmerLayout, int visibility) {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(visibility);
        return new ArrayList<>();
    }

    public static <T> ArrayList<T> hideShimmerAndGetList(ShimmerFrameLayout shimmerLayout, int visibility) {
        return hideShimmer(shimmerLayout, visibility);
    }

    public static <T> ArrayList<T> hideShimmerAndCreateList(ShimmerFrameLayout shimmerLayout, int visibility) {
        return hideShimmer(shimmerLayout, visibility);
    }

    public static <T> ArrayList<T> hideAndCreateList(ShimmerFrameLayout shimmerLayout, int visibility) {
        return hideShimmer(shimmerLayout, visibility);
    }

    public static <T> ArrayList<T> stopShimmerAndCreateList(ShimmerFrameLayout shimmerLayout, int visibility) {
        return hideShimmer(shimmerLayout, visibility);
    }

    public static <T> ArrayList<T> stopShimmerAndGetList(ShimmerFrameLayout shimmerLayout, int visibility) {
        return hideShimmer(shimmerLayout, visibility);
    }

    public static <T> ArrayList<T> createListAfterShimmer(ShimmerFrameLayout shimmerLayout, int visibility) {
        return hideShimmer(shimmerLayout, visibility);
    }

    public static <T> ArrayList<T> setVisibilityAndNewList(ShimmerFrameLayout shimmerLayout, int visibility) {
        return hideShimmer(shimmerLayout, visibility);
    }

    public static <T> ArrayList<T> setShimmerVisibility(ShimmerFrameLayout shimmerLayout, int visibility) {
        return hideShimmer(shimmerLayout, visibility);
    }

    public static <T> ArrayList<T> prepareShimmerList(ShimmerFrameLayout shimmerLayout, int visibility) {
        return hideShimmer(shimmerLayout, visibility);
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String concat(String prefix, long number, String suffix) {
        return prefix + number + suffix;
    }

    public static String generateFileName(String prefix, long number, String extension) {
        return prefix + number + extension;
    }

    // prefix + name + extension, e.g. "aadhar_" + "20240101_101010" + ".jpg".
    public static String generateFileName(String prefix, String name, String extension) {
        return prefix + name + extension;
    }

    // The menu title is the fragment's string resId.
    public static boolean isMenuItem(Fragment fragment, int resId, String title) {
        return fragment.getString(resId).equals(title);
    }
}
