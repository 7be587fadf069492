/*
 * Stand-in for the AnyChart Android library (not served on Maven Central), which draws charts in a
 * web view. Charts are not rendered: each call records the script statement the library would send
 * to its view, so the chart the app builds can be read back.
 */
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {

    public ValueDataEntry(String x, Number value) {
        fields.put("x", x);
        fields.put("value", value);
    }
}
