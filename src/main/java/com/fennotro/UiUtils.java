package com.fennotro;

import java.text.ParseException;
import java.util.Date;

/** ViewUtils (the screens' text, date and location helpers) under another name. */
public final class UiUtils extends ViewUtils {
    public static Date defaultDate(ParseException exception) {
        return handleParseError(exception);
    }
}
