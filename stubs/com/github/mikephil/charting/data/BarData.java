// Stand-in for the MPAndroidChart library: the bar sets of a chart.
package com.github.mikephil.charting.data;

public class BarData {
    private BarDataSet[] dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = dataSets;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSets[index];
    }
}
