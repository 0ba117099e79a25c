/*
 * A TextView that paints a filled circle behind its text. The circle's colour comes from
 * setSolidColor.
 */
package com.lorledor.im.controllers.whatsapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text drawn on a filled circle.
 */
public class CircularTextView extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour 0 has zero alpha, so no circle shows until setSolidColor is called.
        paint.setColor(0);
    }

    public void setSolidColor(int color) {
        paint.setColor(color);
        // invalidate makes the view redraw, so the new colour appears at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred and fits the shorter side: a 100×60 view gets radius 30 at (50,
        // 30).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        // The text is drawn after the circle, so it sits on top.
        super.onDraw(canvas);
    }
}
