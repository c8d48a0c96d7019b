// Stand-in for MPAndroidChart's chart component base: setters only store their values.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private int textColor;
    private float textSize;

    public void setTextColor(int color) { this.textColor = color; }
    public void setTextSize(float size) { this.textSize = size; }
}
