// Stand-in for the ChipsLayoutManager library: hands the chips to a plain LinearLayoutManager, one wrap-content chip per line.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.beloo.widget.chipslayoutmanager.layouter.breaker.IRowBreaker;

/**
 * Unlike the library class, which extends RecyclerView.LayoutManager and places chips in wrapping
 * rows, this stub inherits all of LinearLayoutManager's behaviour and public methods.
 */
public class ChipsLayoutManager extends LinearLayoutManager {

    private ChipsLayoutManager(Context context) {
        super(context);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private int orientation = VERTICAL;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        // Row layout options of the chips: the linear layout has no rows, so these are ignored.
        public Builder setChildGravity(int gravity) {
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            return this;
        }

        public Builder setMaxViewsInRow(int max) {
            return this;
        }

        public Builder setGravityResolver(IChildGravityResolver resolver) {
            return this;
        }

        public Builder setRowBreaker(IRowBreaker breaker) {
            return this;
        }

        public Builder setRowStrategy(int strategy) {
            return this;
        }

        public Builder withLastRow(boolean withLastRow) {
            return this;
        }

        public ChipsLayoutManager build() {
            ChipsLayoutManager manager = new ChipsLayoutManager(context);
            manager.setOrientation(orientation);
            return manager;
        }
    }
}
