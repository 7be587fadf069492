package params;

import android.widget.TextView;

import com.fennotro.data.AppUtils;

import java.util.Map;

/** Static helpers that put encrypted (AppUtils.encryptAes) values into request params. */
public final class ParamUtils {

    // The value under key, and the number (a service type or circle code) under codeKey.
    public static void putValueAndNumber(String value, Map map, String key, int code, String codeKey) {
        map.put(key, AppUtils.encryptAes(value));
        map.put(codeKey, AppUtils.encryptAes(String.valueOf(code)));
    }

    public static void putDateRange(String from, Map map, String fromKey, String to, String toKey) {
        map.put(fromKey, AppUtils.encryptAes(from));
        map.put(toKey, AppUtils.encryptAes(to));
    }

    // The trimmed text under key.
    public static void putInputText(TextView textView, Map map, String key) {
        map.put(key, AppUtils.encryptAes(textView.getText().toString().trim()));
    }
}
