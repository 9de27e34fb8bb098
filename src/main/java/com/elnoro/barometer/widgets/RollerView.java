/*
 * Draws a horizontal ruler of ticks spaced 10 dp apart, with every fifth tick twice as tall. The
 * ruler is shifted by the offset that setStep accumulates, and a red line stays fixed at the
 * middle.
 */
package com.elnoro.barometer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The calibration roller: a scale of tick marks that setStep moves sideways, with a fixed centre
 * mark.
 */
public class RollerView extends View {
    private final Paint tickPaint = new Paint();
    private final Paint centrePaint = new Paint();
    private final float spacing;
    private float offset;

    public RollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = 10 * getResources().getDisplayMetrics().density;
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(2);
        centrePaint.setColor(Color.RED);
        centrePaint.setStrokeWidth(4);
    }

    /**
     * Moves the scale by this many pixels.
     */
    public void setStep(float step) {
        offset += step;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        // Index of the leftmost tick at or left of x = 0, so drawing starts just off-screen; e.g.
        // spacing 10 and offset 23 give first = -3 at x = -7, then -2 at x = 3.
        int first = (int) Math.floor(-offset / spacing);
        for (int i = first; i * spacing + offset < getWidth(); i++) {
            float x = i * spacing + offset;
            // Java's % keeps the sign, so -5 and -10 still give 0 and count as long ticks.
            float tick = i % 5 == 0 ? height / 2 : height / 4;
            canvas.drawLine(x, height - tick, x, height, tickPaint);
        }
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, height, centrePaint);
    }
}
