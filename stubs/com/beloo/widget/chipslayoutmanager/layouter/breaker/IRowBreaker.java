// Stand-in for the ChipsLayoutManager library: tells whether a chip starts a new row.
package com.beloo.widget.chipslayoutmanager.layouter.breaker;

public interface IRowBreaker {
    boolean isItemBreakRow(int position);
}
