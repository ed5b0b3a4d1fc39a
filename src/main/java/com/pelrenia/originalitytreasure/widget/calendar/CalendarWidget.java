/*
 * A custom view draws one month as a 6×7 grid of day numbers, each coloured by a per-day status
 * list, with a filled circle behind the selected day, and turns taps into day choices. setCalendar
 * sets the month, setSelectDay the highlighted date, and setMonthStatus the status list, whose
 * size is the number of days drawn; drawing needs both the calendar and the list. myDraw also
 * rebuilds daysString, the cell-to-day map that doClickAction reads, so taps map to days only
 * after a draw. A valid tap sets the day on the shared calendar and notifies the DateClick
 * listener.
 */
package com.pelrenia.originalitytreasure.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.List;

public class CalendarWidget extends View {
    private int mRowSize, mColumnSize;
    /**
     * Text size in sp, scaled by scaledDensity in myDraw; initSize overwrites mCircleRadius on
     * every draw.
     */
    private int mDaySize = 12;
    private int mCircleRadius = 24;
    private int statusNoColor = Color.parseColor("#333333");
    private int statusYesColor = Color.parseColor("#55AFEC");
    private int statusNonClickableColor = Color.parseColor("#999999");

    private int statusSelectTextColor = Color.parseColor("#FFFFFF");
    private int statusSelectBGColor = Color.parseColor("#55AFEC");

    private boolean isBoss;
    private Calendar calendar;

    private int downX = 0, downY = 0;
    /**
     * Holds the day number for each of the 6 rows × 7 columns, with 0 for empty cells.
     */
    private int[][] daysString;
    private DisplayMetrics mDisplayMetrics;
    private Paint mPaint;
    private List<Integer> monthStatusList;
    private int selectYear;
    private int selectMonth;
    private int selectDay;


    public CalendarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDisplayMetrics = getResources().getDisplayMetrics();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // AT_MOST caps the size at 200dp high and 300dp wide; any other mode uses the given size
        // unchanged.
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(heightSize, (int) (200 * mDisplayMetrics.density));
        }

        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(widthSize, (int) (300 * mDisplayMetrics.density));
        }

        setMeasuredDimension(widthSize, heightSize);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        myDraw(canvas);
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setSelectDay(Calendar calendar) {
        this.selectYear = calendar.get(Calendar.YEAR);
        this.selectMonth = calendar.get(Calendar.MONTH);
        this.selectDay = calendar.get(Calendar.DATE);
    }

    public void setMonthStatus(List<Integer> monthStatus) {
        this.monthStatusList = monthStatus;
        invalidate();
    }


    public void myDraw(Canvas canvas) {
        initSize();
        // A fresh array on each draw resets every cell to 0, so cells left from another month's
        // layout cannot be tapped.
        daysString = new int[6][7];

        /*
         * 关于画笔
		 */
        mPaint.setTextSize(mDaySize * mDisplayMetrics.scaledDensity);

		/*
         * 画一个月份天数
		 */
        int mMonthDays = monthStatusList.size();

		/*
         * 月份的 1 作为关键字，判断 2月的第一天是 星期几
		 */
        int weekNumber = CalendarUtils.getFirstDayWeek(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        boolean isSelectedMonth;

        if ((calendar.get(Calendar.YEAR) == selectYear) && (calendar.get(Calendar.MONTH) == selectMonth)) {
            isSelectedMonth=true;
        } else {
            isSelectedMonth=false;
        }
        Log.d("DateView", "DateView:" + (calendar.get(Calendar.MONTH) + 1) + "月1号周" + weekNumber);

        for (int day = 0; day < mMonthDays; day++) {
            String dayString = (day + 1) + "";

            int column = (day + weekNumber - 1) % 7; // 轴X
            int row = (day + weekNumber - 1) / 7; // 轴Y
            // 设置
            daysString[row][column] = day + 1;

            // Centres the text in its cell; ascent is negative, so subtracting half of
            // ascent+descent puts the baseline where the glyphs sit centred vertically.
            int startX = (int) (column * mColumnSize + ((mColumnSize - mPaint.measureText(dayString)) / 2));
            int startY = (int) (mRowSize * row + mRowSize / 2 - (mPaint.ascent() + mPaint.descent()) / 2);

            // Status 1 uses statusYesColor, status 0 uses statusNoColor (or the non-clickable
            // colour in boss mode), and any other value uses the non-clickable colour.
            if (monthStatusList.get(day) == 1) {
                mPaint.setColor(statusYesColor);
            } else if (monthStatusList.get(day) == 0) {
                if (isBoss) {
                    mPaint.setColor(statusNonClickableColor);
                } else {
                    mPaint.setColor(statusNoColor);
                }


            } else {
                mPaint.setColor(statusNonClickableColor);
            }

            if (isSelectedMonth) {
                // On the selected day the circle is drawn first, then the text colour switches so
                // the number shows on top, replacing the status colour.
                if (dayString.equals(selectDay + "")) {
                    float circleX = (float) (column * mColumnSize + mColumnSize * 0.5);
                    float circleY = (float) (row * mRowSize + mRowSize * 0.5);
                    mPaint.setColor(statusSelectBGColor);
                    canvas.drawCircle(circleX, circleY, mCircleRadius, mPaint);
                    mPaint.setColor(statusSelectTextColor);
                }
            }
            canvas.drawText(dayString, startX, startY, mPaint);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventCode = event.getAction();
        switch (eventCode) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();

                // Counts as a tap only if the finger moved under 10 px on both axes, and uses the
                // midpoint of down and up. The method returns true for every event so it also
                // receives ACTION_UP.
                if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                    performClick();
                    int x = (downX + upX) / 2;
                    int y = (downY + upY) / 2;
                    doClickAction(x, y);
                }
                break;
        }
        return true;
    }

    private void initSize() {
        // For a 700×600 view: columns are 100, rows are 100, and the radius is 50, half the
        // smaller cell side.
        mColumnSize = getWidth() / 7;
        mRowSize = getHeight() / 6;
        // 绘制圆形的时候，宽高选择宽与高较小的值，进行绘制
        int r = mColumnSize < mRowSize ? mColumnSize : mRowSize;
        mCircleRadius = r / 2;
    }

    public void isBoss() {
        this.isBoss = true;
    }


    private void doClickAction(int x, int y) {
        // With 100-pixel cells, a tap at x=250, y=130 maps to column 2, row 1.
        int row = y / mRowSize;
        int column = x / mColumnSize;

        if (row >= 0 && row <= 5 && column >= 0 && column <= 6) {
            int day = daysString[row][column];
            // Empty cells hold 0 and fail the day >= 1 test, so taps outside the month's days do
            // nothing.
            if (day >= 1 && day < (monthStatusList.size() + 1)) {
                int status = monthStatusList.get(day - 1);

                // In boss mode only status-1 days are accepted; otherwise every day except status
                // 2 is accepted.
                if (isBoss) {
                    if (status != 1) return;
                } else {
                    if (status == 2) return;
                }
                // This changes the calendar object passed to setCalendar, which the popup shares
                // as its displayed month, before the listener is told.
                calendar.set(Calendar.DATE, day);
                invalidate();
                if (dateClick != null) {
                    dateClick.onClickOnDate(calendar);
                }
            }
        }
    }


    private DateClick dateClick;

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    public interface DateClick {
        public void onClickOnDate(Calendar calendar);
    }
}
