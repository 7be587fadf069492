package com.fennotro;

import android.widget.EditText;

/** ViewUtils (the screens' text, date and location helpers) under another name. */
public final class InputUtils extends ViewUtils {
    public static String getText(EditText editText) {
        return getEditTextValue(editText);
    }
}
