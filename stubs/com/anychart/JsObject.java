/*
 * Stand-in for the AnyChart Android library (not served on Maven Central), which draws charts in a
 * web view. Charts are not rendered: each call records the script statement the library would send
 * to its view, so the chart the app builds can be read back.
 */
package com.anychart;

import com.anychart.enums.Anchor;
import com.anychart.enums.HoverMode;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;

import java.util.List;

public class JsObject {
    protected final String jsBase;
    protected final List<String> statements;

    public JsObject(String jsBase, List<String> statements) {
        this.jsBase = jsBase;
        this.statements = statements;
    }

    protected JsObject call(String method, Object argument) {
        statements.add(jsBase + "." + method + "(" + argument + ");");
        return this;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\"", "\\\"") + "\"";
    }

    public JsObject tooltip() {
        return new JsObject(jsBase + ".tooltip()", statements);
    }

    public JsObject labels() {
        return new JsObject(jsBase + ".labels()", statements);
    }

    public JsObject titleFormat(String format) {
        return call("titleFormat", quote(format));
    }

    public JsObject format(String format) {
        return call("format", quote(format));
    }

    public JsObject position(Position position) {
        return call("position", quote(position.name().toLowerCase().replace('_', '-')));
    }

    public JsObject anchor(Anchor anchor) {
        return call("anchor", quote(anchor.name().toLowerCase().replace('_', '-')));
    }

    public JsObject positionMode(TooltipPositionMode mode) {
        return call("positionMode", quote(mode.name().toLowerCase()));
    }

    public JsObject hoverMode(HoverMode mode) {
        return call("hoverMode", quote(mode.name().toLowerCase().replace("_", "-")));
    }

    public JsObject offsetX(Number offset) {
        return call("offsetX", offset);
    }

    public JsObject offsetY(Number offset) {
        return call("offsetY", offset);
    }

    public JsObject enabled(Boolean enabled) {
        return call("enabled", enabled);
    }

    public JsObject minimum(Number minimum) {
        return call("minimum", minimum);
    }
}
