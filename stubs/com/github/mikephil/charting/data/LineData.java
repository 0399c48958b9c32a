// Stand-in for the MPAndroidChart library: the line sets of a chart.
package com.github.mikephil.charting.data;

public class LineData {
    private LineDataSet[] dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = dataSets;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return dataSets[index];
    }
}
