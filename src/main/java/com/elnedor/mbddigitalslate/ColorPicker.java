/*
 * Shows a colour-picker dialog: a square view draws a sweep-gradient hue ring around a filled
 * centre circle whose paint colour is the current choice. That centre paint is the only state of
 * the choice, and `choose`, `onDraw` and the touch handler all share it. A touch that starts on
 * the ring sets the centre colour from its angle, and so does dragging from such a touch. The
 * Default button sets the centre to the default colour. A press and release both inside the centre
 * hands the centre colour and the key to the listener, then dismisses the dialog.
 */
package com.elnedor.mbddigitalslate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * This is the colour-picker dialog: a ring of hues around a circle that shows the chosen colour.
 * Touching the ring chooses a hue, touching the circle confirms it, and Default chooses the
 * default colour.
 */
public class ColorPicker extends Dialog {

    /**
     * Called once per confirmation, with the key given to the constructor and the colour shown in
     * the centre at that moment.
     */
    public interface OnColorChangedListener {
        void colorChanged(String dialogId, int color);
    }

    // Hues in the order of their angle, clockwise from the right, so that the angle in degrees
    // is the hue of the HSV colour drawn there.
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final OnColorChangedListener mListener;
    private final String mKey;
    private final int mInitialColor, mDefaultColor;

    public ColorPicker(Context context, OnColorChangedListener listener, String key, int initialColor, int defaultColor) {
        super(context);
        mListener = listener;
        mKey = key;
        mInitialColor = initialColor;
        mDefaultColor = defaultColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so that the Default button's anonymous listener can call `choose` on this ring.
        final ColorRing ring = new ColorRing(getContext());
        Button defaultButton = new Button(getContext());
        defaultButton.setText("Default");
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only changes the centre; the dialog stays open until the centre is tapped.
                ring.choose(mDefaultColor);
            }
        });
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ring);
        layout.addView(defaultButton);
        setContentView(layout);
    }

    private class ColorRing extends View {
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean downInCenter;

        ColorRing(Context context) {
            super(context);
            ringPaint.setStyle(Paint.Style.STROKE);
            centerPaint.setColor(mInitialColor);
        }

        void choose(int color) {
            centerPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A fixed square of 240 dp that ignores the measure specs; at density 2 both sides are
            // 480 pixels.
            int size = (int) (240 * getResources().getDisplayMetrics().density);
            setMeasuredDimension(size, size);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The ring stroke is r/3 wide and centred on radius 5r/6, so it covers radii 2r/3 to
            // r, the same band the touch handler accepts. For example, with r = 240 the ring spans
            // radii 160 to 240 and the centre circle has radius 80.
            float r = w / 2f;
            ringPaint.setShader(new SweepGradient(r, r, HUES, null));
            ringPaint.setStrokeWidth(r / 3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = getWidth() / 2f;
            canvas.drawCircle(r, r, r * 5 / 6, ringPaint);
            canvas.drawCircle(r, r, r / 3, centerPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float r = getWidth() / 2f;
            float dx = event.getX() - r, dy = event.getY() - r;
            double distance = Math.hypot(dx, dy);
            // Uses the same r/3 radius as the drawn centre circle.
            boolean inCenter = distance <= r / 3;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Remembers where the gesture began, so a gesture started in the centre never
                    // changes the hue, and one started on the ring cannot confirm.
                    downInCenter = inCenter;
                    // fall through: a touch on the ring chooses its hue at once
                case MotionEvent.ACTION_MOVE:
                    if (!downInCenter && distance >= r * 2 / 3 && distance <= r) {
                        // View y grows downward, so `atan2` in degrees runs from -180 to 180
                        // clockwise from the right; adding 360 and taking the remainder maps it to
                        // 0 to 360. A point straight left of the centre gives 180, cyan; a point
                        // straight above gives -90, which becomes 270.
                        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
                        choose(Color.HSVToColor(new float[]{hue, 1, 1}));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Confirms only when both the press and the release are inside the centre
                    // circle.
                    if (downInCenter && inCenter) {
                        mListener.colorChanged(mKey, centerPaint.getColor());
                        dismiss();
                    }
                    break;
            }
            // Consuming every action keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
