// Stand-in for the MPAndroidChart library: a line; styling calls are ignored.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    /**
     * The library's Mode also offers LINEAR, STEPPED and HORIZONTAL_BEZIER; this stub has only
     * CUBIC_BEZIER.
     */
    public enum Mode {
        CUBIC_BEZIER
    }

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    // Styling only: nothing is drawn.
    public void setCircleColor(int color) {
    }

    public void setMode(Mode mode) {
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setFillDrawable(Drawable drawable) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setLineWidth(float width) {
    }

    public void setCircleRadius(float radius) {
    }
}
