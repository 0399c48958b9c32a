// Stand-in for the Spotlight library: the overlay that shows one target at a time.
package com.takusemba.spotlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.takusemba.spotlight.target.SimpleTarget;

public class SpotlightView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout textBox;
    private final TextView titleView;
    private final TextView descriptionView;
    private SimpleTarget target;

    public SpotlightView(Context context, int overlayColor) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(overlayColor);
        paint.setColor(0x40FFFFFF);
        textBox = new LinearLayout(context);
        textBox.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(24);
        descriptionView = new TextView(context);
        descriptionView.setTextColor(Color.WHITE);
        textBox.addView(titleView);
        textBox.addView(descriptionView);
        addView(textBox);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    // Shows the target's texts just below its circle, or just above it when the point lies in
    // the lower half of the screen.
    void show(SimpleTarget target) {
        this.target = target;
        titleView.setText(target.getTitle());
        descriptionView.setText(target.getDescription());
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float y = target.getPoint().y;
        float radius = target.getShape().getRadius();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (y > screenHeight / 2) {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = (int) Math.max(0, screenHeight - (y - radius));
        } else {
            params.gravity = Gravity.TOP;
            params.topMargin = (int) Math.max(0, y + radius);
        }
        textBox.setLayoutParams(params);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target != null) {
            // The library cuts a clear hole in the overlay over the target; this stub paints a
            // translucent white circle on top instead, so the target stays dimmed.
            canvas.drawCircle(target.getPoint().x, target.getPoint().y, target.getShape().getRadius(), paint);
        }
    }
}
