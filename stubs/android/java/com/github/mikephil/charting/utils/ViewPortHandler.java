// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.utils.ViewPortHandler).
package com.github.mikephil.charting.utils;

/** The chart's drawing area, handed to value formatters; the stand-in keeps nothing in it. */
public class ViewPortHandler {
}
