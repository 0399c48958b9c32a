// Stand-in for the Spotlight library: a tutorial overlay that walks through its targets, one tap each.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.takusemba.spotlight.target.SimpleTarget;

public class Spotlight {
    private final Activity activity;
    private int overlayColor;
    private long duration;
    private TimeInterpolator animation;
    private SimpleTarget[] targets;
    private boolean closedOnTouchedOutside;
    private OnSpotlightStateChangedListener listener;
    private SpotlightView view;
    private int current;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int colorRes) {
        overlayColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(SimpleTarget... targets) {
        this.targets = targets;
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    // Adds the overlay on top of the activity's decor view, fading it in, and shows the first
    // target.
    public void start() {
        view = new SpotlightView(activity, overlayColor);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closedOnTouchedOutside) {
                    next();
                }
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        // Only the overlay's alpha uses the duration and interpolator; in the library they also
        // animate each target's circle, which this stub draws at full size at once.
        view.animate().alpha(1f).setDuration(duration).setInterpolator(animation);
        listener.onStarted();
        current = 0;
        showTarget();
    }

    private void showTarget() {
        view.show(targets[current]);
        targets[current].getListener().onStarted(targets[current]);
    }

    // Leaves the current target; after the last one the overlay is removed.
    private void next() {
        targets[current].getListener().onEnded(targets[current]);
        current++;
        // After the last target the overlay is removed immediately, without the fade-out the
        // library plays.
        if (current < targets.length) {
            showTarget();
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onEnded();
        }
    }
}
