// Stand-in for the MPAndroidChart library: the chart legend (not drawn).
package com.github.mikephil.charting.components;

public class Legend {
    public void setTextColor(int color) {
    }
}
