/*
 * Stand-in for the AnyChart Android library (not served on Maven Central), which draws charts in a
 * web view. Charts are not rendered: each call records the script statement the library would send
 * to its view, so the chart the app builds can be read back.
 */
package com.anychart.core.cartesian.series;

import com.anychart.JsObject;

import java.util.List;

public class Column extends JsObject {

    public Column(String jsBase, List<String> statements) {
        super(jsBase, statements);
    }

    public JsObject color(String color) {
        return call("color", "\"" + color + "\"");
    }
}
