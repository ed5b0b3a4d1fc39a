/*
 * Draws a camera framing overlay over the screen: once a frame rectangle is set, everything
 * outside it is shaded translucent gray and each corner gets a blue L-shaped bracket.
 * setCenterRect stores the rectangle and requests a redraw through postInvalidate; while no
 * rectangle is set, onDraw draws nothing.
 */
package com.pelrenia.originalitytreasure.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.pelrenia.originalitytreasure.multimedia.camera.DisplayUtil;

/**
 * 独立的一个View，用来显示图片显示框信息
 * 
 */
public class MaskView extends ImageView {

	private static final String TAG = "YCY";
	/**
	 * context
	 */
	private Context mContext;
	/**
	 * 用来描述画布中心区域方框的四个点的坐标值
	 */
	private Rect mCenterRect = null;
	private Paint mLinePaint;
	private Paint mAreaPaint;

	/**
	 * Screen size in pixels, read once at construction; the shaded bands reach these bounds rather
	 * than the view's own size.
	 */
	int widthScreen;
	int heightScreen;

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaint();

		mContext = context;

		Point p = DisplayUtil.getScreenMetrics(mContext);
		widthScreen = p.x;
		heightScreen = p.y;
	}

	/**
	 * Alpha 180 of 255 is set after setColor because setColor replaces the whole color, alpha
	 * included.
	 */
	private void initPaint() {
		// 实例化画笔并打开抗锯齿
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 设置线的颜色
		mLinePaint.setColor(Color.parseColor("#077ac2"));
		// 设置画笔样式
		mLinePaint.setStyle(Paint.Style.STROKE);
		// 线宽
		mLinePaint.setStrokeWidth(8);

		// 实例化画笔并打开抗锯齿
		mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// 设置区域的颜色
		mAreaPaint.setColor(Color.GRAY);
		// 设置画笔样式
		mAreaPaint.setStyle(Paint.Style.FILL);
		// 透明度
		mAreaPaint.setAlpha(180);
	}

	// 设置显示框
	public void setCenterRect(Rect rect) {

		Log.i(TAG, "setCenterRect...");

		mCenterRect = rect;

		postInvalidate();
	}

	public void clearCenterRect(Rect rect) {

		mCenterRect = null;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.i(TAG, "onDraw...");

		// Bracket arms are 20 dp converted to pixels, so corners keep the same physical size on
		// any density.
		float lengthCorner = DisplayUtil.dip2px(mContext, 20);

		if (mCenterRect == null) {
			return;
		}

		// 画透明区域的灰色区域
		canvas.drawRect(0, 0, widthScreen, mCenterRect.top, mAreaPaint);

		// 显示框下部的阴影部分
		canvas.drawRect(0, mCenterRect.bottom + 1, widthScreen, heightScreen, mAreaPaint);

		// Side bands fill the height between the top and bottom bands, ending one pixel before the
		// frame's left edge and starting one after its right edge, so the frame's interior stays
		// unshaded.
		canvas.drawRect(0, mCenterRect.top, mCenterRect.left - 1, mCenterRect.bottom + 1, mAreaPaint);

		canvas.drawRect(mCenterRect.right + 1, mCenterRect.top, widthScreen, mCenterRect.bottom + 1, mAreaPaint);

		// 左上方的角
		canvas.drawLine(mCenterRect.left, mCenterRect.top, mCenterRect.left + lengthCorner, mCenterRect.top, mLinePaint);
		canvas.drawLine(mCenterRect.left, mCenterRect.top, mCenterRect.left, mCenterRect.top + lengthCorner, mLinePaint);

		// 左下方的角
		canvas.drawLine(mCenterRect.left, mCenterRect.bottom, mCenterRect.left + lengthCorner, mCenterRect.bottom, mLinePaint);
		canvas.drawLine(mCenterRect.left, mCenterRect.bottom, mCenterRect.left, mCenterRect.bottom - lengthCorner, mLinePaint);

		// 右上方的角
		canvas.drawLine(mCenterRect.right, mCenterRect.top, mCenterRect.right - lengthCorner, mCenterRect.top, mLinePaint);
		canvas.drawLine(mCenterRect.right, mCenterRect.top, mCenterRect.right, mCenterRect.top + lengthCorner, mLinePaint);

		// 右下方的角
		canvas.drawLine(mCenterRect.right, mCenterRect.bottom, mCenterRect.right - lengthCorner, mCenterRect.bottom, mLinePaint);
		canvas.drawLine(mCenterRect.right, mCenterRect.bottom, mCenterRect.right, mCenterRect.bottom - lengthCorner, mLinePaint);

		// super.onDraw runs last, so any drawable on this ImageView paints over the mask.
		super.onDraw(canvas);

	}

}
