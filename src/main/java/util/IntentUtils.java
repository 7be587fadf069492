/*
 * Stateless helpers for screens: thin wrappers over Intent, Context and resource lookups.
 * putEntries and putParams write request parameters whose values are encrypted and whose keys stay
 * plain.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.fennotro.data.AppUtils;

import java.util.Map;

/**
 * Static helpers for intents, labels and request params. Values put into request params are
 * encrypted with AppUtils.encryptAes.
 */
public final class IntentUtils {

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        return intent.getBooleanExtra(name, defaultValue);
    }

    // The label is the context's string resId.
    public static boolean matchesString(Context context, int resId, String label) {
        return context.getString(resId).equals(label);
    }

    public static void setViewDrawable(Context context, int drawableId, Resources.Theme theme, View view) {
        // The view's background is replaced outright, and passing the theme lets theme attributes
        // inside the drawable resolve.
        view.setBackground(context.getResources().getDrawable(drawableId, theme));
    }

    // Two entries, each value encrypted.
    public static void putEntries(String value, Map map, String key, String secondValue, String secondKey) {
        map.put(key, AppUtils.encryptAes(value));
        // If secondKey equals key, this second put overwrites the first.
        map.put(secondKey, AppUtils.encryptAes(secondValue));
    }

    // The value under key, and the number (a service type or circle code) under codeKey.
    public static void putParams(String value, Map map, String key, int code, String codeKey) {
        // The code goes out as its decimal string: 2 is sent as the encrypted text "2".
        putEntries(value, map, key, String.valueOf(code), codeKey);
    }

}
