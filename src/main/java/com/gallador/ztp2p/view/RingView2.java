/*
 * Draws a progress ring from the first two entries of colors and values. The setters store the
 * array and invalidate, and onDraw draws nothing until both arrays hold two entries.
 */
package com.gallador.ztp2p.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: colors {track, progress}, values {full scale, progress}. The track is the whole
 * circle and the progress arc takes values[1] / values[0] of it.
 */
public class RingView2 extends View {

    private int[] colors, values;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setValues(int[] values) {
        this.values = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors == null || values == null || colors.length < 2 || values.length < 2) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        paint.setStrokeWidth(stroke);
        oval.set(0, 0, size - stroke, size - stroke);
        oval.offset((getWidth() - oval.width()) / 2, (getHeight() - oval.height()) / 2);
        paint.setColor(colors[0]);
        canvas.drawArc(oval, 0, 360, false, paint);
        // If either the full scale or the progress is zero or negative, only the track is drawn,
        // which also avoids dividing by zero.
        if (values[0] > 0 && values[1] > 0) {
            paint.setColor(colors[1]);
            // Progress is capped at full scale: {100, 25} sweeps 90 degrees from the top, and
            // {100, 150} sweeps the whole circle.
            canvas.drawArc(oval, -90, 360f * Math.min(values[1], values[0]) / values[0], false, paint);
        }
    }
}
