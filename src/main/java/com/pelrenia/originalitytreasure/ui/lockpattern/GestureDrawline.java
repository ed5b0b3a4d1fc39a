/*
 * Collects touched points in order while the finger moves, and on release turns them into a digit
 * string for the callback. onTouchEvent fills selected and the finger position, finishInput builds
 * and reports the code, and onDraw paints from that same state plus isError. Point positions are
 * computed from the view's current size on every draw and touch, so no coordinates are cached.
 */
package com.pelrenia.originalitytreasure.ui.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.pelrenia.originalitytreasure.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws the 3x3 points and the line the finger makes through them. Points are numbered 1 to 9
 * row by row, and a finished pattern is the string of the numbers passed, e.g. "1235". In verify
 * mode the pattern is compared with the saved password (checkedSuccess/checkedFail), otherwise it
 * is handed over as input (onGestureCodeInput). Input stays locked until clearDrawlineState.
 */
public class GestureDrawline extends View {

    public interface GestureCallBack {
        /** A pattern was drawn (set mode). */
        void onGestureCodeInput(String inputCode);

        /** The pattern matched the saved password (verify mode). */
        void checkedSuccess();

        /** The pattern did not match the saved password (verify mode). */
        void checkedFail();
    }

    private static final int NORMAL_COLOR = Color.parseColor("#CCCCCC");
    private static final int SELECTED_COLOR = Color.parseColor("#55AFEC");
    private static final int ERROR_COLOR = Color.parseColor("#CC3333");

    private final boolean isVerify;
    private final String passWord;
    private final GestureCallBack callBack;
    /** 显示手势轨迹: the setting of ManagerLockPatternAct; a pattern being set is always shown. */
    private final boolean showTrack;
    /**
     * Point indices from 0 to 8, in the order they were touched, each at most once.
     */
    private final List<Integer> selected = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isDrawEnable = true;
    private boolean isError;
    /**
     * Last finger position. A fingerX of -1 means no finger is down, so no trailing line is drawn.
     */
    private float fingerX = -1, fingerY = -1;

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        // In verify mode the stored setting is read, and the track is shown when the setting has
        // never been stored.
        showTrack = !isVerify || App.getPreferencesManager().userGet("has_gesture_track", true);
    }

    private float cellSize() {
        // Using the smaller side divided by three keeps the cells square, e.g. a 900 by 1000 view
        // gives 300 px cells.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // Index 5 is column 2, row 1, so with 300 px cells its centre is (750, 450).
        return cellSize() * (index % 3) + cellSize() / 2;
    }

    private float centerY(int index) {
        return cellSize() * (index / 3) + cellSize() / 2;
    }

    /**
     * @return the point (0 to 8) whose circle holds (x, y), or -1
     */
    private int pointAt(float x, float y) {
        // The hit radius is a third of a cell, a little larger than the quarter-cell circle drawn
        // in onDraw.
        float radius = cellSize() / 3;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i), dy = y - centerY(i);
            // Squared distances avoid a square root. With 300 px cells the hit radius is 100 px,
            // so a touch 80 px from a centre counts.
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = cellSize() / 4;
        // With the track hidden, an empty list is drawn, so no point lights and no line shows
        // while input is still collected in selected.
        List<Integer> track = showTrack ? selected : Collections.<Integer>emptyList();
        int lineColor = isError ? ERROR_COLOR : SELECTED_COLOR;
        paint.setStrokeWidth(radius / 6);
        for (int i = 0; i < 9; i++) {
            boolean on = track.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? lineColor : NORMAL_COLOR);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), radius / 3, paint);
            }
        }
        paint.setColor(lineColor);
        for (int i = 1; i < track.size(); i++) {
            canvas.drawLine(centerX(track.get(i - 1)), centerY(track.get(i - 1)),
                    centerX(track.get(i)), centerY(track.get(i)), paint);
        }
        // The line from the last point to the finger shows only while input is open and a finger
        // is down.
        if (isDrawEnable && !track.isEmpty() && fingerX >= 0) {
            int last = track.get(track.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDrawEnable) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int point = pointAt(event.getX(), event.getY());
                // A point already in the pattern is skipped, so crossing point 5 twice records it
                // once. Only points the finger is sampled on count, not points jumped over between
                // two samples.
                if (point >= 0 && !selected.contains(point)) {
                    selected.add(point);
                }
                fingerX = event.getX();
                fingerY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                fingerX = -1;
                // A release with no point touched keeps input open and sends nothing.
                if (!selected.isEmpty()) {
                    // Input is locked before the callback, so no further touch can change the
                    // pattern while the caller handles it.
                    isDrawEnable = false;
                    finishInput();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void finishInput() {
        StringBuilder code = new StringBuilder();
        for (int point : selected) {
            // Indices become 1-based digits, e.g. indices 6, 4, 2 give "753".
            code.append(point + 1);
        }
        if (isVerify) {
            if (code.toString().equals(passWord)) {
                callBack.checkedSuccess();
            } else {
                callBack.checkedFail();
            }
        } else {
            callBack.onGestureCodeInput(code.toString());
        }
    }

    /**
     * Clears the drawn pattern and unlocks input after delayTime ms; with a delay the pattern is
     * shown in the error colour until then.
     */
    public void clearDrawlineState(long delayTime) {
        // With zero the pattern clears on a later pass of the message loop, without the error
        // colour.
        if (delayTime > 0) {
            isDrawEnable = false;
            isError = true;
            invalidate();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                selected.clear();
                isError = false;
                isDrawEnable = true;
                invalidate();
            }
        }, delayTime);
    }
}
