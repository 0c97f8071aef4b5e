package com.telvalin.mosipc5auto.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plus sign that toggle() turns into a cross (rotated by 45 degrees) and back, for the
 * attachment button that opens and closes the attachment menu.
 */
public class CrossView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean crossed = false;

    public CrossView(Context context) {
        super(context);
        init();
    }

    public CrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CrossView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float size = Math.min(width, height);
        paint.setStrokeWidth(size / 10f);
        float half = size / 2f - size / 10f;
        canvas.drawLine(width / 2f, height / 2f - half, width / 2f, height / 2f + half, paint);
        canvas.drawLine(width / 2f - half, height / 2f, width / 2f + half, height / 2f, paint);
    }

    /**
     * Turns the plus into a cross, or the cross back into a plus.
     */
    public void toggle() {
        crossed = !crossed;
        animate().rotation(crossed ? 45f : 0f).setDuration(200).start();
    }
}
