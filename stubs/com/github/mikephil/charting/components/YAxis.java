// Stand-in for the MPAndroidChart library: a y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
