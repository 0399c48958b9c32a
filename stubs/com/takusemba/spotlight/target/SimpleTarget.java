// Stand-in for the Spotlight library: a spot with a title and a description.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.PointF;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Circle;

public class SimpleTarget {
    private PointF point;
    private Circle shape;
    private String title;
    private String description;
    private OnTargetStateChangedListener<SimpleTarget> listener;

    public PointF getPoint() {
        return point;
    }

    public Circle getShape() {
        return shape;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OnTargetStateChangedListener<SimpleTarget> getListener() {
        return listener;
    }

    public static class Builder {
        private final SimpleTarget target = new SimpleTarget();

        public Builder(Activity activity) {
        }

        public Builder setPoint(float x, float y) {
            target.point = new PointF(x, y);
            return this;
        }

        public Builder setShape(Circle shape) {
            target.shape = shape;
            return this;
        }

        public Builder setTitle(String title) {
            target.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            target.description = description;
            return this;
        }

        public Builder setOnSpotlightStartedListener(OnTargetStateChangedListener<SimpleTarget> listener) {
            target.listener = listener;
            return this;
        }

        /**
         * Returns the builder's single instance, so setters called after build() still change that
         * target; Spotlight builds a new target on each call.
         */
        public SimpleTarget build() {
            return target;
        }
    }
}
