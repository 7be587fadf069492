/*
 * Stand-in for the AnyChart Android library (not served on Maven Central), which draws charts in a
 * web view. Charts are not rendered: each call records the script statement the library would send
 * to its view, so the chart the app builds can be read back.
 */
package com.anychart.charts;

import com.anychart.JsObject;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.cartesian.series.Column;

import java.util.ArrayList;
import java.util.List;

public class Cartesian extends JsObject {

    public Cartesian() {
        super("chart", new ArrayList<>());
        statements.add("chart = anychart.column();");
    }

    public Column column(List<DataEntry> data) {
        StringBuilder array = new StringBuilder();
        for (DataEntry entry : data) {
            array.append(array.length() == 0 ? "" : ", ").append(entry);
        }
        return new Column(jsBase + ".column([" + array + "])", statements);
    }

    public JsObject animation(Boolean enabled) {
        return call("animation", enabled);
    }

    public JsObject credits() {
        return new JsObject(jsBase + ".credits()", statements);
    }

    public JsObject yScale() {
        return new JsObject(jsBase + ".yScale()", statements);
    }

    public JsObject yAxis(Number index) {
        return new JsObject(jsBase + ".yAxis(" + index + ")", statements);
    }

    public JsObject interactivity() {
        return new JsObject(jsBase + ".interactivity()", statements);
    }

    /** The script statements that build this chart, in order. */
    public List<String> getJsStatements() {
        return statements;
    }
}
