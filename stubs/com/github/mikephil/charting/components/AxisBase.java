// Stand-in for MPAndroidChart's axis base: setters only store their values.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;

    public void setDrawLabels(boolean enabled) { this.drawLabels = enabled; }
    public void setDrawAxisLine(boolean enabled) { this.drawAxisLine = enabled; }
}
