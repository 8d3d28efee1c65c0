// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.XAxis).
package com.github.mikephil.charting.components;

/** The x axis; its labels are the chart's x values, drawn under the chart. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
