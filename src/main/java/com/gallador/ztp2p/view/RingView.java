/*
 * Draws a ring of coloured arcs whose sweeps are proportional to values. setColors and setValues
 * only store the arrays. startDraw checks them, copies them and their sum into the draw fields,
 * and invalidates; onDraw paints only from those copies.
 */
package com.gallador.ztp2p.view;

import com.gallador.ztp2p.exception.OnDrawingException;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring split into arcs: values[i] takes its share of the sum in colors[i]. Nothing is drawn
 * until startDraw(); an all-zero sum draws an empty grey ring.
 */
public class RingView extends View {

    private int[] colors, values, drawColors, drawValues;
    private int sum;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    /** Draws the colours and values last set. */
    public void startDraw() throws OnDrawingException {
        if (colors == null || values == null || values.length == 0
                || colors.length != values.length) {
            throw new OnDrawingException("colors and values must be non-empty and of one length");
        }
        int total = 0;
        for (int v : values) {
            if (v < 0) {
                throw new OnDrawingException("negative value " + v);
            }
            total += v;
        }
        // The copies keep later edits to the caller's arrays off the screen until the next
        // startDraw.
        drawColors = colors.clone();
        drawValues = values.clone();
        sum = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawValues == null) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        // The stroke is centred on the oval's edge, so shrinking the oval by one stroke keeps the
        // ring inside the view. A 200x300 view gives size 200, stroke 20, and a 180x180 oval moved
        // to (10, 60).
        oval.set(0, 0, size - stroke, size - stroke);
        oval.offset((getWidth() - oval.width()) / 2, (getHeight() - oval.height()) / 2);
        if (sum == 0) {
            paint.setColor(0xffdcdcdc);
            canvas.drawArc(oval, 0, 360, false, paint);
            return;
        }
        float start = -90;
        for (int i = 0; i < drawValues.length; i++) {
            // Arcs run clockwise from the top. Values {50000, 15000, 167, 0} sum to 65167 and
            // sweep about 276.2, 82.9 and 0.9 degrees; the zero adds nothing.
            float sweep = 360f * drawValues[i] / sum;
            paint.setColor(drawColors[i]);
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
