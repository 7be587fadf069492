/*
 * Stand-in for the AnyChart Android library (not served on Maven Central), which draws charts in a
 * web view. Charts are not rendered: each call records the script statement the library would send
 * to its view, so the chart the app builds can be read back.
 */
package com.anychart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.anychart.charts.Cartesian;

public class AnyChartView extends FrameLayout {
    private Cartesian chart;

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChart(Cartesian chart) {
        // Only stored; the real view renders the chart.
        this.chart = chart;
    }

    public Cartesian getChart() {
        return chart;
    }
}
