/*
 * Stand-in for the AnyChart Android library (not served on Maven Central), which draws charts in a
 * web view. Charts are not rendered: each call records the script statement the library would send
 * to its view, so the chart the app builds can be read back.
 */
package com.anychart.chart.common.dataentry;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataEntry {
    protected final Map<String, Object> fields = new LinkedHashMap<>();

    @Override
    public String toString() {
        StringBuilder object = new StringBuilder("{");
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object value = field.getValue();
            object.append(object.length() == 1 ? "" : ", ").append(field.getKey()).append(": ")
                    .append(value instanceof String ? "\"" + value + "\"" : value);
        }
        return object.append("}").toString();
    }
}
