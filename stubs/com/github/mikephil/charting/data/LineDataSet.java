// Stand-in for MPAndroidChart's line data set: holds the entries and label; style setters only
// store their values.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> yVals;
    private final String label;
    private boolean drawCubic, drawFilled, drawCircles = true, drawValues = true, drawHorizontalHighlight = true;
    private float cubicIntensity, lineWidth, circleRadius;
    private int circleColor, highLightColor, color, valueTextColor, fillColor, fillAlpha;
    private FillFormatter fillFormatter;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    @Override public List<Entry> getYVals() { return yVals; }
    @Override public String getLabel() { return label; }

    public void setDrawCubic(boolean enabled) { this.drawCubic = enabled; }
    /**
     * Stored as given; MPAndroidChart clamps the intensity to between 0.05 and 1.
     */
    public void setCubicIntensity(float intensity) { this.cubicIntensity = intensity; }
    public void setDrawFilled(boolean enabled) { this.drawFilled = enabled; }
    public void setDrawCircles(boolean enabled) { this.drawCircles = enabled; }
    /**
     * Stored as given; MPAndroidChart clamps the width to between 0.2 and 10 and converts it from
     * dp to pixels.
     */
    public void setLineWidth(float width) { this.lineWidth = width; }
    public void setCircleRadius(float radius) { this.circleRadius = radius; }
    public void setCircleColor(int color) { this.circleColor = color; }
    public void setHighLightColor(int color) { this.highLightColor = color; }
    public void setColor(int color) { this.color = color; }
    public void setValueTextColor(int color) { this.valueTextColor = color; }
    public void setFillColor(int color) { this.fillColor = color; }
    public void setFillAlpha(int alpha) { this.fillAlpha = alpha; }
    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { this.drawHorizontalHighlight = enabled; }
    public void setFillFormatter(FillFormatter formatter) { this.fillFormatter = formatter; }
}
