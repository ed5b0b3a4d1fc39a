/*
 * Builds a title-less dialog in code: a PaintView 240 dp tall above a row of three equal-width
 * text buttons, whose index decides the action in onButton. PaintView keeps a backing bitmap,
 * created in onSizeChanged and painted white, and a path for the stroke in progress. Each finished
 * stroke is drawn into the bitmap, so getBitmap holds every completed stroke. The listener
 * receives that same bitmap object, or null if the view was never given a size.
 */
package com.pelrenia.originalitytreasure.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 签名画板: the user writes with a finger; "确定" hands the drawing (a Bitmap on white) to the
 * listener and closes the dialog, "清除" wipes it, "取消" closes without a result.
 */
public class WritePadDialog extends Dialog {

    public interface DialogListener {
        void refreshActivity(Object object);
    }

    private DialogListener mDialogListener;
    private PaintView mPaintView;

    public WritePadDialog(Context context, DialogListener dialogListener) {
        super(context);
        this.mDialogListener = dialogListener;
        // Must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mPaintView = new PaintView(context);
        root.addView(mPaintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (240 * context.getResources().getDisplayMetrics().density)));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setBackgroundColor(Color.parseColor("#EEEEEE"));
        root.addView(buttons);
        // The order matters: onButton treats index 0 as clear, 1 as cancel and anything else as
        // confirm.
        String[] labels = {"清除", "取消", "确定"};
        for (int i = 0; i < labels.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own index.
            final int index = i;
            TextView button = new TextView(context);
            button.setText(labels[i]);
            button.setTextSize(16);
            button.setTextColor(i == 2 ? Color.parseColor("#55AFEC") : Color.parseColor("#333333"));
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, padding, 0, padding);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButton(index);
                }
            });
            // Zero width with weight 1 splits the row into three equal parts.
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(root);
    }

    private void onButton(int index) {
        if (index == 0) {
            mPaintView.clear();
        } else if (index == 1) {
            dismiss();
        } else {
            if (mDialogListener != null) {
                // Only strokes finished with ACTION_UP are in the bitmap; the path still being
                // drawn is not.
                mDialogListener.refreshActivity(mPaintView.getBitmap());
            }
            dismiss();
        }
    }

    /**
     * Draws the strokes into a bitmap the size of the view.
     */
    private static class PaintView extends View {
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path mPath = new Path();
        private Bitmap mBitmap;
        private Canvas mCanvas;

        PaintView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // createBitmap does not accept a zero size, so that case is skipped. Each resize
            // replaces the bitmap and drops the earlier strokes.
            if (w > 0 && h > 0) {
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                // The white fill gives the signature an opaque background instead of transparent
                // pixels.
                mCanvas.drawColor(Color.WHITE);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
            // The current stroke is drawn live on top until ACTION_UP commits it.
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(event.getX(), event.getY());
                    if (mCanvas != null) {
                        // The stroke is committed into the bitmap, then the path is reset so it is
                        // not drawn twice.
                        mCanvas.drawPath(mPath, mPaint);
                    }
                    mPath.reset();
                    break;
                default:
                    break;
            }
            invalidate();
            return true;
        }

        void clear() {
            mPath.reset();
            if (mCanvas != null) {
                // Painting white over the bitmap wipes the committed strokes while keeping the
                // same bitmap object.
                mCanvas.drawColor(Color.WHITE);
            }
            invalidate();
        }

        Bitmap getBitmap() {
            return mBitmap;
        }
    }
}
