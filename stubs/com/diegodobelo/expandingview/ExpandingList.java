// Stand-in for the ExpandingView library (com.diegodobelo.expandingview): a vertical list of ExpandingItems.
package com.diegodobelo.expandingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class ExpandingList extends LinearLayout {

    public ExpandingList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    // The layout's root must be an ExpandingItem; it is appended at the end of the list.
    public ExpandingItem createNewItem(int layoutId) {
        ExpandingItem item = (ExpandingItem) LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(item);
        return item;
    }

    public ExpandingItem getItemByIndex(int index) {
        return (ExpandingItem) getChildAt(index);
    }

    public int getItemsCount() {
        return getChildCount();
    }
}
