/*
 * Builds a row of equal-width tabs, one for each Model, and keeps it in step with a ViewPager.
 * setModels stacks an icon, a title and a badge dot in each tab, and links each Model to its tab.
 * select and updateBadge later reach those views by child index 0, 1 and 2. setViewPager adds a
 * listener that recolors the tabs on each page change and passes all three callbacks on to the
 * listener set through setOnPageChangeListener. A tab's click uses the pager stored by
 * setViewPager, so that call must come before the first tap.
 */
package symptoms.diary.library.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationTabBar extends LinearLayout {
    private static final int INACTIVE_COLOR = Color.GRAY;

    private ArrayList<Model> mModels = new ArrayList<>();
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces all tabs and keeps the given list itself, not a copy. On an empty list no tab is
     * added and select(0) changes nothing.
     */
    public void setModels(ArrayList<Model> models) {
        mModels = models;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < models.size(); i++) {
            final Model model = models.get(i);
            final int index = i;

            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });

            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(model.mIcon);
            // The icon is 24 dp square; at density 2.0 that is 48 by 48 pixels.
            tab.addView(icon, new LayoutParams((int) (24 * density), (int) (24 * density)));

            TextView title = new TextView(getContext());
            title.setText(model.mTitle);
            title.setTextSize(10);
            tab.addView(title);

            // The badge is a 6 dp dot filled with the tab's own color.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(model.mColor);
            View badge = new View(getContext());
            badge.setBackground(dot);
            tab.addView(badge, new LayoutParams((int) (6 * density), (int) (6 * density)));

            // The link must exist before updateBadge, which does nothing while mTab is null, so a
            // badge shown before setModels appears now.
            model.mTab = tab;
            model.updateBadge();
            // Width 0 with weight 1 splits the bar's width equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The first tab starts active whatever page the pager is on; setViewPager then marks the
        // right one.
        select(0);
    }

    public ArrayList<Model> getModels() {
        return mModels;
    }

    public void setViewPager(ViewPager viewPager, int index) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The outside listener is read at each callback, so setOnPageChangeListener may be
                // called before or after setViewPager.
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // select is also called directly, because the pager reports onPageSelected only when its
        // page changes, as with index 0 on a new pager.
        viewPager.setCurrentItem(index);
        select(index);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Gives the tab at position its model's color on the icon filter and title text, and gives
     * every other tab gray. A position outside the list leaves all tabs gray.
     */
    private void select(int position) {
        for (int i = 0; i < mModels.size(); i++) {
            Model model = mModels.get(i);
            int color = i == position ? model.mColor : INACTIVE_COLOR;
            ((ImageView) model.mTab.getChildAt(0)).setColorFilter(color);
            ((TextView) model.mTab.getChildAt(1)).setTextColor(color);
        }
    }

    public static class Model {
        private final Drawable mIcon;
        private final int mColor;
        private final String mTitle;
        /**
         * Stays false until showBadge, so a new tab's dot starts invisible.
         */
        private boolean mBadgeShown;
        private LinearLayout mTab;

        private Model(Builder builder) {
            mIcon = builder.mIcon;
            mColor = builder.mColor;
            mTitle = builder.mTitle;
        }

        public void showBadge() {
            mBadgeShown = true;
            updateBadge();
        }

        public void hideBadge() {
            mBadgeShown = false;
            updateBadge();
        }

        private void updateBadge() {
            // INVISIBLE rather than GONE keeps the dot's space, so the centered icon and title
            // don't move when it toggles.
            if (mTab != null) {
                mTab.getChildAt(2).setVisibility(mBadgeShown ? VISIBLE : INVISIBLE);
            }
        }

        /**
         * Icon and color are required by the constructor; the title stays null unless title is
         * called.
         */
        public static class Builder {
            private final Drawable mIcon;
            private final int mColor;
            private String mTitle;

            public Builder(Drawable icon, int color) {
                mIcon = icon;
                mColor = color;
            }

            public Builder title(String title) {
                mTitle = title;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }
}
