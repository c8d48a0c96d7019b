// Stand-in for MPAndroidChart's line data provider interface (empty here).
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
