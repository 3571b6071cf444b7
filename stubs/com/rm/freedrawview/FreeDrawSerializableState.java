// Stand-in for rm FreeDrawView: drawing state as a bean that fastjson can round-trip.
package com.rm.freedrawview;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FreeDrawSerializableState implements Serializable {
    private List<DrawPath> paths = new ArrayList<>();
    private List<DrawPath> canceledPaths = new ArrayList<>();
    private int paintColor, paintAlpha;
    private float paintWidth;

    public List<DrawPath> getPaths() {
        return paths;
    }

    public void setPaths(List<DrawPath> paths) {
        this.paths = paths;
    }

    public List<DrawPath> getCanceledPaths() {
        return canceledPaths;
    }

    public void setCanceledPaths(List<DrawPath> canceledPaths) {
        this.canceledPaths = canceledPaths;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public int getPaintAlpha() {
        return paintAlpha;
    }

    public void setPaintAlpha(int paintAlpha) {
        this.paintAlpha = paintAlpha;
    }

    public float getPaintWidth() {
        return paintWidth;
    }

    public void setPaintWidth(float paintWidth) {
        this.paintWidth = paintWidth;
    }

    /**
     * One stroke: its points as {x, y} pairs and the paint it was drawn with.
     */
    public static class DrawPath implements Serializable {
        private List<float[]> points = new ArrayList<>();
        private int color, alpha;
        private float width;
        transient Path path;

        public List<float[]> getPoints() {
            return points;
        }

        public void setPoints(List<float[]> points) {
            this.points = points;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }
    }
}
