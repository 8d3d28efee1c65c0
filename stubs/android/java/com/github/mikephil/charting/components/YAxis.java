// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.YAxis).
package com.github.mikephil.charting.components;

/** A value axis; the stand-in draws its grid lines and axis line but no labels. */
public class YAxis extends AxisBase {
}
