/*
 * Parses with the fixed input pattern and reformats with the given one; any exception, such as a
 * null date or an invalid pattern, returns the input text.
 */
package kotlin.reflect;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns a date typed by the date pickers (dd/MM/yyyy) into the pattern a service parameter names
 * for its bill fetch or bill payment (e.g. yyyy-MM-dd). Without a pattern, or when the text is no
 * such date, the text goes on unchanged.
 */
public final class DateFormatConverter {

    public static String convert(String format, String date) {
        if (format == null || format.isEmpty()) {
            return date;
        }
        try {
            // Parsing is lenient by default: "05/03/2024" with yyyy-MM-dd gives "2024-03-05", but
            // "31/02/2024" rolls over to "2024-03-02".
            Date parsed = new SimpleDateFormat("dd/MM/yyyy").parse(date);
            return new SimpleDateFormat(format).format(parsed);
        } catch (Exception e) {
            return date;
        }
    }
}
