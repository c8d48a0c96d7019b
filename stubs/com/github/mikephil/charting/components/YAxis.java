// Stand-in for MPAndroidChart's y axis: only the inherited stored settings.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
