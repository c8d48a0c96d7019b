// Stand-in for MPAndroidChart's chart legend: only the inherited stored settings.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
