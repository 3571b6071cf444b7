// Stand-in for takusemba Spotlight 1.x: a lit point with a shape, a title and a description.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.PointF;

import com.takusemba.spotlight.shape.Circle;

public class SimpleTarget {
    private final PointF point;
    private final Circle shape;
    private final CharSequence title, description;

    private SimpleTarget(PointF point, Circle shape, CharSequence title, CharSequence description) {
        this.point = point;
        this.shape = shape;
        this.title = title;
        this.description = description;
    }

    public PointF getPoint() {
        return point;
    }

    public Circle getShape() {
        return shape;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public static class Builder {
        private final PointF point = new PointF();
        private Circle shape = new Circle(100f);
        private CharSequence title, description;

        /**
         * The activity argument is ignored in this stub, whereas Spotlight's builder keeps a
         * reference to it.
         */
        public Builder(Activity activity) {
        }

        public Builder setPoint(float x, float y) {
            point.set(x, y);
            return this;
        }

        public Builder setShape(Circle shape) {
            this.shape = shape;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public SimpleTarget build() {
            return new SimpleTarget(point, shape, title, description);
        }
    }
}
