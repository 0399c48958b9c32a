// Stand-in for the MPAndroidChart library: a labelled list of entries; styling calls are ignored.
package com.github.mikephil.charting.data;

import java.util.List;

public class DataSet<T extends Entry> {
    private List<T> entries;
    private String label;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    // Styling only: nothing is drawn.
    public void setColors(int... colors) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }
}
