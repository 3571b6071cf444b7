// Stand-in for rm FreeDrawView: touch drawing with per-stroke colour/width/alpha, undo/redo, screenshot and saved state.
package com.rm.freedrawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FreeDrawView extends View {

    public interface DrawCreatorListener {
        void onDrawCreated(Bitmap draw);

        void onDrawCreationError();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<FreeDrawSerializableState.DrawPath> paths = new ArrayList<>();
    private ArrayList<FreeDrawSerializableState.DrawPath> canceledPaths = new ArrayList<>();
    private FreeDrawSerializableState.DrawPath current;
    private int paintColor = Color.BLACK, paintAlpha = 255;
    private float paintWidth = 15;
    private PathDrawnListener pathDrawnListener;
    private PathRedoUndoCountChangeListener countListener;

    public FreeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPathDrawnListener(PathDrawnListener listener) {
        pathDrawnListener = listener;
    }

    public void setPathRedoUndoCountChangeListener(PathRedoUndoCountChangeListener listener) {
        countListener = listener;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public int getPaintAlpha() {
        return paintAlpha;
    }

    public void setPaintAlpha(int alpha) {
        paintAlpha = alpha;
    }

    public float getPaintWidth() {
        return paintWidth;
    }

    public void setPaintWidthPx(float width) {
        paintWidth = width;
    }

    public int getUndoCount() {
        return paths.size();
    }

    public void undoLast() {
        if (!paths.isEmpty()) {
            canceledPaths.add(paths.remove(paths.size() - 1));
            countsChanged();
        }
    }

    public void redoLast() {
        if (!canceledPaths.isEmpty()) {
            paths.add(canceledPaths.remove(canceledPaths.size() - 1));
            countsChanged();
        }
    }

    public void undoAll() {
        while (!paths.isEmpty()) {
            canceledPaths.add(paths.remove(paths.size() - 1));
        }
        countsChanged();
    }

    private void countsChanged() {
        invalidate();
        if (countListener != null) {
            countListener.onUndoCountChanged(paths.size());
            countListener.onRedoCountChanged(canceledPaths.size());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new FreeDrawSerializableState.DrawPath();
                current.setColor(paintColor);
                current.setAlpha(paintAlpha);
                current.setWidth(paintWidth);
                current.getPoints().add(new float[]{event.getX(), event.getY()});
                getParent().requestDisallowInterceptTouchEvent(true);
                if (pathDrawnListener != null) {
                    pathDrawnListener.onPathStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        current.getPoints().add(new float[]{event.getHistoricalX(i), event.getHistoricalY(i)});
                    }
                    current.getPoints().add(new float[]{event.getX(), event.getY()});
                    current.path = null;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path = null;
                    paths.add(current);
                    current = null;
                    canceledPaths.clear();
                    countsChanged();
                    if (pathDrawnListener != null) {
                        pathDrawnListener.onNewPathDrawn();
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (FreeDrawSerializableState.DrawPath p : paths) {
            drawPath(canvas, p);
        }
        if (current != null) {
            drawPath(canvas, current);
        }
    }

    private void drawPath(Canvas canvas, FreeDrawSerializableState.DrawPath p) {
        List<float[]> points = p.getPoints();
        if (points == null || points.isEmpty()) {
            return;
        }
        paint.setColor(p.getColor());
        paint.setAlpha(p.getAlpha());
        paint.setStrokeWidth(p.getWidth());
        if (points.size() == 1) {
            canvas.drawPoint(points.get(0)[0], points.get(0)[1], paint);
            return;
        }
        if (p.path == null) {
            Path path = new Path();
            path.moveTo(points.get(0)[0], points.get(0)[1]);
            for (int i = 1; i < points.size(); i++) {
                float[] a = points.get(i - 1), b = points.get(i);
                path.quadTo(a[0], a[1], (a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
            }
            float[] last = points.get(points.size() - 1);
            path.lineTo(last[0], last[1]);
            p.path = path;
        }
        canvas.drawPath(p.path, paint);
    }

    /**
     * The bitmap is built and the listener called on the calling thread before this returns; the
     * library builds the screenshot in a background task and calls the listener later.
     */
    public void getDrawScreenshot(DrawCreatorListener listener) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            listener.onDrawCreationError();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getBackground() == null) {
            canvas.drawColor(Color.WHITE);
        }
        draw(canvas);
        listener.onDrawCreated(bitmap);
    }

    public FreeDrawSerializableState getCurrentViewStateAsSerializable() {
        FreeDrawSerializableState state = new FreeDrawSerializableState();
        state.setPaths(new ArrayList<>(paths));
        state.setCanceledPaths(new ArrayList<>(canceledPaths));
        state.setPaintColor(paintColor);
        state.setPaintAlpha(paintAlpha);
        state.setPaintWidth(paintWidth);
        return state;
    }

    public void restoreStateFromSerializable(FreeDrawSerializableState state) {
        if (state == null) {
            return;
        }
        paths = state.getPaths() == null ? new ArrayList<FreeDrawSerializableState.DrawPath>() : new ArrayList<>(state.getPaths());
        canceledPaths = state.getCanceledPaths() == null ? new ArrayList<FreeDrawSerializableState.DrawPath>() : new ArrayList<>(state.getCanceledPaths());
        paintColor = state.getPaintColor();
        paintAlpha = state.getPaintAlpha();
        paintWidth = state.getPaintWidth();
        countsChanged();
    }
}
