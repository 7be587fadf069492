package com.fennotro;

import android.widget.TextView;

import com.fennotro.data.AppUtils;

import java.util.Map;

/** ViewUtils (the screens' text, date and location helpers) under another name. */
public final class FormFieldUtils extends ViewUtils {
    // Puts the encrypted trimmed text under key.
    public static void putTrimmedText(TextView textView, Map map, String key) {
        map.put(key, AppUtils.encryptAes(textView.getText().toString().trim()));
    }
}
