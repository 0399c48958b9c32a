// Stand-in for the ExpandingView library (com.diegodobelo.expandingview): one item with a header and sub items.
package com.diegodobelo.expandingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandingItem extends LinearLayout {

    private final int subItemLayout;
    private final View indicator;
    private final LinearLayout subItems;

    public ExpandingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // app:sub_item_layout, looked up by name since the app's R class is not known here
        int attr = context.getResources().getIdentifier("sub_item_layout", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        subItemLayout = a.getResourceId(0, 0);
        a.recycle();
        indicator = new View(context);
        subItems = new LinearLayout(context);
        subItems.setOrientation(VERTICAL);
    }

    // The header from the layout is moved into a row after the indicator, and the sub items go
    // below that row. The items start expanded; a tap on the row shows or hides the sub items.
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View header = getChildAt(0);
        removeView(header);

        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        LayoutParams indicatorParams = new LayoutParams(size, size);
        indicatorParams.setMargins(size, 0, 0, 0);
        row.addView(indicator, indicatorParams);
        row.addView(header, new LayoutParams(0, header.getLayoutParams().height, 1f));
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subItems.setVisibility(subItems.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });

        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(subItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void createSubItems(int count) {
        for (int i = 0; i < count; i++) {
            subItems.addView(LayoutInflater.from(getContext()).inflate(subItemLayout, subItems, false));
        }
    }

    public View getSubItemView(int index) {
        return subItems.getChildAt(index);
    }

    public int getSubItemsCount() {
        return subItems.getChildCount();
    }

    public void removeSubItemAt(int index) {
        subItems.removeViewAt(index);
    }

    public void setIndicatorColor(int color) {
        indicator.setBackgroundColor(color);
    }
}
