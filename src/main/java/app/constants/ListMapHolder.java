/*
 * Holds one shared, read-only empty map from string keys to lists of strings.
 */
package app.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ListMapHolder {

    public static final Map<String, List<String>> emptyListsByKey =
        Collections.unmodifiableMap(new HashMap<>());
}
