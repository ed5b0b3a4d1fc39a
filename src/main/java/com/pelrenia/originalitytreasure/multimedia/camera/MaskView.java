/*
 * Draws a camera-style overlay that dims everything outside a chosen rectangle and marks its
 * corners with short brackets. The screen size is captured in the constructor and used as the
 * outer bound of the dimmed area. setCenterRect stores the rectangle and requests a redraw. Until
 * a rectangle is set, onDraw draws nothing at all, not even the ImageView's own content.
 */
package com.pelrenia.originalitytreasure.multimedia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class MaskView extends ImageView {

    private Paint mLinePaint;
    private Paint mAreaPaint;
    private Rect mCenterRect = null;

    private Context mContext;
    /**
     * Screen size in pixels from DisplayUtil, set only in the constructor.
     */
    int widthScreen;
    int heightScreen;

    public MaskView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaint();
        mContext = context;
        Point point = DisplayUtil.getScreenMetrics(mContext);
        widthScreen = point.x;
        heightScreen = point.y;
    }

    /**
     * Initializes the paints; called from the constructor.
     */
    private void initPaint() {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.parseColor("#077ac2"));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(8.0f);

        mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAreaPaint.setColor(Color.GRAY);
        mAreaPaint.setStyle(Paint.Style.FILL);
        // setAlpha must follow setColor, because setColor also sets alpha and Color.GRAY is
        // opaque. 180 of 255 gives a semi-transparent gray.
        mAreaPaint.setAlpha(180);
    }

    /**
     * Sets the frame to highlight.
     *
     * @param rect
     */
    public void setCenterRect(Rect rect) {
        Log.i("YCY", "setCenterRect...");
        mCenterRect = rect;
        // postInvalidate schedules the redraw from any thread, unlike invalidate.
        postInvalidate(); // Make it draw again
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("YCY", "onDraw...");
        float lengthCorner = DisplayUtil.dip2px(mContext, 20.0f);

        if (mCenterRect != null) {
            // Four bands surround the rectangle, and the ±1 offsets keep them off its edge pixels.
            // For rect (100,200,500,600): top y 0–200, bottom from 601, left x up to 99, right
            // from 501, the side bands spanning y 200–601.
            canvas.drawRect(0, 0, widthScreen, mCenterRect.top, mAreaPaint);
            canvas.drawRect(0, mCenterRect.bottom + 1, widthScreen, heightScreen, mAreaPaint);
            canvas.drawRect(0, mCenterRect.top, mCenterRect.left - 1, mCenterRect.bottom + 1, mAreaPaint);
            canvas.drawRect(mCenterRect.right + 1, mCenterRect.top, widthScreen, mCenterRect.bottom + 1, mAreaPaint);

            //draw corners
            //top-left
            canvas.drawLine(mCenterRect.left, mCenterRect.top, mCenterRect.left + lengthCorner, mCenterRect.top, mLinePaint);
            canvas.drawLine(mCenterRect.left, mCenterRect.top, mCenterRect.left, mCenterRect.top + lengthCorner, mLinePaint);
            //bottom-left
            canvas.drawLine(mCenterRect.left, mCenterRect.bottom, mCenterRect.left + lengthCorner, mCenterRect.bottom, mLinePaint);
            canvas.drawLine(mCenterRect.left, mCenterRect.bottom, mCenterRect.left, mCenterRect.bottom - lengthCorner, mLinePaint);
            //top-right
            canvas.drawLine(mCenterRect.right, mCenterRect.top, mCenterRect.right - lengthCorner, mCenterRect.top, mLinePaint);
            canvas.drawLine(mCenterRect.right, mCenterRect.top, mCenterRect.right, mCenterRect.top + lengthCorner, mLinePaint);
            //bottom-right
            canvas.drawLine(mCenterRect.right, mCenterRect.bottom, mCenterRect.right - lengthCorner, mCenterRect.bottom, mLinePaint);
            canvas.drawLine(mCenterRect.right, mCenterRect.bottom, mCenterRect.right, mCenterRect.bottom - lengthCorner, mLinePaint);
            // super.onDraw runs after the mask, so the image drawable paints above it, and only
            // while a rectangle is set.
            super.onDraw(canvas);
        }
    }
}
