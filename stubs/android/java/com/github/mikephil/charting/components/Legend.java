// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.Legend).
package com.github.mikephil.charting.components;

/** The legend; the stand-in never draws one. */
public class Legend {
    public void setEnabled(boolean enabled) {
    }
}
