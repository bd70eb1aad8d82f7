package com.elnedor.mbddigitalslate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * This is the drawing surface over the slate. Every finger stroke is kept with the colour and
 * brush size it was drawn with, and all kept strokes are drawn on each frame. The slate colour is
 * the view background, so erasing is drawing in that colour.
 */
public class PaintView extends View {

    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    // The stroke the finger is drawing now; null after startNew until the next touch down.
    private Path mPath;
    // Red matches the SelectedColor and the red circle that the work screen starts with.
    private int currentColor = Color.RED;
    private int brushSize = 10;
    private int width, height;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Prepares drawing for the screen's size: strokes are kept inside these bounds.
     */
    public void init(DisplayMetrics metrics) {
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public void selectBrushSize(int size) {
        brushSize = size;
    }

    public void setColor(String color) {
        currentColor = Color.parseColor(color);
    }

    /**
     * Drops every kept stroke, so only the slate colour shows.
     */
    public void clear() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    /**
     * Ends the stroke in progress, so a finger still down does not carry it on into the new drawing.
     */
    public void startNew() {
        mPath = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0, Math.min(event.getX(), width));
        float y = Math.max(0, Math.min(event.getY(), height));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(currentColor);
                paint.setStrokeWidth(brushSize);
                mPath = new Path();
                mPath.moveTo(x, y);
                paths.add(mPath);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (mPath == null) return true;
                mPath.lineTo(x, y);
                if (event.getAction() == MotionEvent.ACTION_UP) mPath = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
