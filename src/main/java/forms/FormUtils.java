/*
 * Stateless static helpers that read a text view's trimmed text and then compare it, measure it,
 * or copy it into a request map or an intent; the rest join strings and match menu titles.
 */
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
        // Trimming drops leading and trailing whitespace, so a field holding only spaces reads as
        // "" in every helper below.
        return textView.getText().toString().trim();
    }

    // The trimmed text equals value ("" for an empty field).
    public static boolean textEquals(TextView textView, String value) {
        return text(textView).equals(value);
    }

    // Length of the trimmed text.
    public static int textLength(TextView textView) {
        return text(textView).length();
    }

    // Puts the encrypted trimmed text under key.
    public static void putText(TextView textView, Map map, String key) {
        // The raw Map type lets any map be passed; the stored value is whatever
        // AppUtils.encryptAes returns for the trimmed text.
        map.put(key, AppUtils.encryptAes(text(textView)));
    }

    // Puts the trimmed text into the intent under key.
    public static void putEditTextExtra(TextView textView, Intent intent, String key) {
        intent.putExtra(key, text(textView));
    }

    // Stops the loading shimmer, gives it the visibility, and returns a new empty list for the
    // rows of the reply.
    public static <T> ArrayList<T> hideShimmer(ShimmerFrameLayout shimmerLayout, int visibility) {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(visibility);
        // Each call returns a new list, so the caller gets an empty one to refill rather than a
        // cleared shared one.
        return new ArrayList<>();
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // Parts are joined in order with no separator; no parts gives "", and a null part is
            // appended as "null".
            builder.append(part);
        }
        return builder.toString();
    }

    public static String concat(String prefix, long number, String suffix) {
        // The number is written in decimal, e.g. ("Rs ", 250, "/-") gives "Rs 250/-".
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
