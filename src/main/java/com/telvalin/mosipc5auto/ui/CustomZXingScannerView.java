/*
 * Draws the scanner's viewfinder: updateFramingRect derives a centred square from the view size
 * whenever the size changes or setupViewFinder is called, and onDraw dims the four bands around it
 * and strokes its border; until a square exists nothing is drawn.
 */
package com.telvalin.mosipc5auto.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import me.dm7.barcodescanner.core.IViewFinder;

/**
 * Viewfinder overlay of the QR scanner: dims the preview around a centred square and draws a
 * border round it, where the code is to be held.
 */
public class CustomZXingScannerView extends View implements IViewFinder {

    public Rect framingRect;
    public Paint maskPaint = new Paint();
    public Paint borderPaint = new Paint();

    public CustomZXingScannerView(Context context) {
        super(context);
        // Colour with alpha 0x60 over black, about 38 percent opaque, so the preview shows through
        // the dimmed area.
        maskPaint.setColor(Color.parseColor("#60000000"));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
    }

    @Override
    public void setupViewFinder() {
        updateFramingRect();
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFramingRect();
    }

    /**
     * The square takes five eighths of the shorter side.
     */
    public final void updateFramingRect() {
        // Integer arithmetic: in a 1080 by 1920 view, side is 1080 * 5 / 8 = 675, left is (1080 -
        // 675) / 2 = 202 and top is (1920 - 675) / 2 = 622.
        int side = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        framingRect = new Rect(left, top, left + side, top + side);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (framingRect == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The four bands tile the canvas outside the square without overlapping, so no area gets
        // the dim colour twice; the side bands span only the square's height.
        canvas.drawRect(0, 0, width, framingRect.top, maskPaint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, maskPaint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, maskPaint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, maskPaint);
        canvas.drawRect(framingRect, borderPaint);
    }
}
