// Stand-in for MPAndroidChart's line chart: a plain View that draws nothing special and just
// keeps the data and settings it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private String description;
    private LineData data;
    private boolean touchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisRight() { return axisRight; }
    public YAxis getAxisLeft() { return axisLeft; }
    public XAxis getXAxis() { return xAxis; }
    public Legend getLegend() { return legend; }
    public void setDescription(String description) { this.description = description; }
    /**
     * Only stores the data, with no redraw or recalculation; MPAndroidChart's setData recalculates
     * the chart from the new data.
     */
    public void setData(LineData data) { this.data = data; }
    public LineData getData() { return data; }
    public void setTouchEnabled(boolean enabled) { this.touchEnabled = enabled; }
}
