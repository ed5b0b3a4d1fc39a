/*
 * Small 3x3 grid that lights the points named in a digit string set through setPath, redrawing on
 * each call. It asks for a 36 dp square unless the layout fixes another size, and scales its
 * circles to the size it gets.
 */
package com.pelrenia.originalitytreasure.ui.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small 3x3 preview of the pattern being set: the points whose numbers (1 to 9) are in the
 * path are filled.
 */
public class LockIndicator extends View {
    private String lockPassStr = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String paths) {
        // Null is treated as an empty path, so every point shows unlit.
        lockPassStr = paths == null ? "" : paths;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float radius = cell / 3;
        paint.setStrokeWidth(2);
        for (int i = 0; i < 9; i++) {
            // Only membership is checked, not order. For example, "753" and "357" light the same
            // three points, and characters outside 1 to 9 light nothing.
            boolean on = lockPassStr.indexOf((char) ('1' + i)) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? Color.parseColor("#55AFEC") : Color.parseColor("#999999"));
            canvas.drawCircle(cell * (i % 3) + cell / 2, cell * (i / 3) + cell / 2, radius, paint);
        }
    }
}
