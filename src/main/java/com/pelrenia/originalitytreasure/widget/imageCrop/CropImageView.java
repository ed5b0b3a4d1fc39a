/*
 * Keeps one base matrix that scales the bitmap to fit the view and centres it. Drawing maps the
 * frame from bitmap to view coordinates through this matrix, and touches are mapped back through
 * its inverse, so the frame's numbers stay in bitmap pixels. The matrix is rebuilt when a bitmap
 * is set and on each layout, because it depends on both the view size and the bitmap size.
 */
package com.pelrenia.originalitytreasure.widget.imageCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the picture fitted to the view and, over it, the crop frame kept in bitmap coordinates.
 * Dragging inside the frame moves it; dragging near its edge resizes it about its centre, keeping
 * its aspect ratio. The frame never leaves the picture.
 */
public class CropImageView extends ImageView {
    private Bitmap mBitmap;
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * View pixels per bitmap pixel. Distances given in view pixels, such as the edge band and the
     * minimum size, are divided by it to get bitmap units.
     */
    private float mScale = 1f;
    private RectF mCropRect;
    private float mAspect = 1f;

    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mMoving, mResizing;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mDimPaint.setColor(Color.parseColor("#99000000"));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3);
    }

    /**
     * Drops the picture and the crop frame.
     */
    public void clear() {
        mBitmap = null;
        mCropRect = null;
        setImageDrawable(null);
    }

    /**
     * Shows bitmap fitted and centred in the view (resetSupp: the fit is recomputed from scratch).
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmap = bitmap;
        setScaleType(ScaleType.MATRIX);
        super.setImageBitmap(bitmap);
        if (resetSupp) {
            mBaseMatrix.reset();
        }
        updateBaseMatrix();
    }

    Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * @param rect   the frame in bitmap coordinates
     * @param aspect its width / height
     */
    void setCropRect(RectF rect, float aspect) {
        mCropRect = rect;
        mAspect = aspect;
        invalidate();
    }

    RectF getCropRect() {
        return mCropRect;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        // Before its first layout the view has no size; onLayout calls this again once it has one.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio makes the whole bitmap fit. Example: a 2000x1000 bitmap in a 1000x1000
        // view gives 0.5, so it is drawn 1000x500 and moved down by 250 to centre it.
        mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mBaseMatrix.setScale(mScale, mScale);
        mBaseMatrix.postTranslate((getWidth() - mBitmap.getWidth() * mScale) / 2,
                (getHeight() - mBitmap.getHeight() * mScale) / 2);
        setImageMatrix(mBaseMatrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropRect == null || mBitmap == null) {
            return;
        }
        RectF frame = new RectF();
        mBaseMatrix.mapRect(frame, mCropRect);
        // Four rectangles dim everything outside the frame without covering it: the area above,
        // the area below, then the left and right strips between its top and bottom.
        canvas.drawRect(0, 0, getWidth(), frame.top, mDimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mDimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mDimPaint);
        canvas.drawRect(frame, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCropRect == null || mBitmap == null) {
            return super.onTouchEvent(event);
        }
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        mBaseMatrix.invert(inverse);
        inverse.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A band 24 view pixels wide on each side of the border, in bitmap units. A press
                // inside the band resizes and a press deeper inside moves; any other press leaves
                // both flags false, so the following moves do nothing.
                float edge = 24 / mScale;
                RectF outer = new RectF(mCropRect.left - edge, mCropRect.top - edge, mCropRect.right + edge, mCropRect.bottom + edge);
                RectF inner = new RectF(mCropRect.left + edge, mCropRect.top + edge, mCropRect.right - edge, mCropRect.bottom - edge);
                mResizing = outer.contains(x, y) && !inner.contains(x, y);
                mMoving = !mResizing && mCropRect.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMoving) {
                    moveBy(x - mLastX, y - mLastY);
                } else if (mResizing) {
                    resizeTo(x, y);
                }
                invalidate();
                break;
            default:
                mMoving = mResizing = false;
                break;
        }
        // Updated on every event, including the press, so the first move's delta starts from the
        // press point.
        mLastX = x;
        mLastY = y;
        return true;
    }

    private void moveBy(float dx, float dy) {
        // The delta is clamped to the room left on each side, so the frame stops at the bitmap
        // edge without changing size. Example: with left 10 and right 90 in a 100-wide bitmap, dx
        // is kept between -10 and 10.
        dx = Math.max(-mCropRect.left, Math.min(dx, mBitmap.getWidth() - mCropRect.right));
        dy = Math.max(-mCropRect.top, Math.min(dy, mBitmap.getHeight() - mCropRect.bottom));
        mCropRect.offset(dx, dy);
    }

    /**
     * The frame grows or shrinks about its centre so that its edge follows the finger.
     */
    private void resizeTo(float x, float y) {
        float cx = mCropRect.centerX(), cy = mCropRect.centerY();
        // The half width comes from whichever axis the finger reaches further along, with the
        // vertical distance turned into a width by the aspect, so dragging a side or a corner both
        // resize.
        float halfWidth = Math.max(Math.abs(x - cx), Math.abs(y - cy) * mAspect);
        // From its fixed centre the frame may grow only as far as the nearest bitmap edge, on
        // either axis.
        float maxHalfWidth = Math.min(Math.min(cx, mBitmap.getWidth() - cx),
                Math.min(cy, mBitmap.getHeight() - cy) * mAspect);
        // The floor is 32 view pixels, but it drops to the maximum when the centre is too near an
        // edge for that to fit, so the clamp below never has its minimum above its maximum.
        float minHalfWidth = Math.min(32 / mScale, maxHalfWidth);
        halfWidth = Math.max(minHalfWidth, Math.min(halfWidth, maxHalfWidth));
        float halfHeight = halfWidth / mAspect;
        mCropRect.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
    }
}
