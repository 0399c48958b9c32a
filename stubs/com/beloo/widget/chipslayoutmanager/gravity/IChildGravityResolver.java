// Stand-in for the ChipsLayoutManager library: gives the gravity of a chip.
package com.beloo.widget.chipslayoutmanager.gravity;

public interface IChildGravityResolver {
    int getItemGravity(int position);
}
