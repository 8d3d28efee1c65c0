// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.Entry).
package com.github.mikephil.charting.data;

/** A value at an index into the chart's x values. */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
