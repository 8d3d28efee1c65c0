// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.interfaces.datasets.ILineDataSet).
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** One line of a LineChart. Sizes are in dp. */
public interface ILineDataSet {
    int getEntryCount();
    Entry getEntryForIndex(int index);
    int getColor();
    float getLineWidth();
    DashPathEffect getDashPathEffect();
    int getCircleColor();
    float getCircleRadius();
    boolean isDrawFilledEnabled();
    int getFillColor();
    int getValueTextColor();
    float getValueTextSize();
    ValueFormatter getValueFormatter();
}
