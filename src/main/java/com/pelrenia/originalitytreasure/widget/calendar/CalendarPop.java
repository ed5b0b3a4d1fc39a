/*
 * A full-screen popup holds a CalendarWidget month grid, year and month labels, and arrows that
 * step the shown month back or forward. Each step also asks the server for that month's per-day
 * status. getInstance inflates the layout and calls init to wire the views. setCalendar must then
 * run before the arrows, updateRightBtn or show are used, because it sets curCalendar and
 * selectCalendar. Tapping a day calls onClickOnDate, which stores the date and dismisses the
 * popup; the dismiss listener set in show then passes selectCalendar to the IChangeDailyListener.
 */
package com.pelrenia.originalitytreasure.widget.calendar;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseAppResponse;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPop extends PopupWindow implements CalendarWidget.DateClick {
    private Calendar selectCalendar;
    /**
     * The field is static, so each getInstance call replaces it, and every instance shows toasts
     * and positions itself against the activity from the latest call.
     */
    private static Activity context;
    private CalendarWidget calendarWidget;

    /**
     * Non-null while a month request is in flight: onPreExecute sets it and onFinish clears it,
     * and both arrow handlers ignore taps while it is set.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    private CalendarPop(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public static CalendarPop getInstance(BaseFragment fragment) {
        context = fragment.getActivity();
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_calendar_pop, null);
        CalendarPop mainPlusPopView = new CalendarPop(contentView, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT, true);
        mainPlusPopView.init();
        mainPlusPopView.setTouchable(true);
        // Returning false lets every touch pass on to normal popup and view handling.
        mainPlusPopView.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mainPlusPopView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.discovery_pop_bg));
        return mainPlusPopView;
    }

    /**
     * This is the same object given to setCalendar, which CalendarWidget.setCalendar also stores,
     * so moving months here also moves the month the widget draws.
     */
    private Calendar curCalendar;

    public void getLastMonth() {
        // Calendar.add carries across years: adding -1 to month index 0 gives month index 11 of
        // the previous year.
        curCalendar.add(Calendar.MONTH, -1);
    }

    public void getNextMonth() {
        curCalendar.add(Calendar.MONTH, 1);
    }

    private TextView dateYearTV, dateMonthTV;
    private ImageView leftIV, rightIV;

    private void init() {
        View contentView = getContentView();
        // A tap on the content view's own area dismisses the popup; selectCalendar still holds its
        // setCalendar value, so the listener gets the original date back.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        calendarWidget = (CalendarWidget) contentView.findViewById(R.id.cw_calendar_pop_calendar);
        calendarWidget.setDateClick(this);
        dateYearTV = (TextView) contentView.findViewById(R.id.tv_calendar_pop_date_year);
        dateMonthTV = (TextView) contentView.findViewById(R.id.tv_calendar_pop_date_month);
        leftIV = (ImageView) contentView.findViewById(R.id.iv_calendar_pop_date_left);
        rightIV = (ImageView) contentView.findViewById(R.id.iv_calendar_pop_date_right);

        leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check and the pending-request check both run before the month
                // changes, so the labels never move to a month whose status was not requested.
                if (!HttpStateUtil.isConnect(context)) {

                    showShortToast(R.string.tip_net_no_collect);
                    return;
                }
                if (mHttpHandler != null) {
                    return;
                }
                getLastMonth();
                dateYearTV.setText(curCalendar.get(Calendar.YEAR) + "");
                dateMonthTV.setText((curCalendar.get(Calendar.MONTH)+1) + "");
                updateRightBtn();

                Date date = curCalendar.getTime();
                // "yyyy-MM-" plus "01" yields the first day of the shown month in yyyy-MM-dd form;
                // the right arrow builds the same string from a different split.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-");
                getDailyStatusByMonth(userId, format.format(date) + "01");
            }
        });

        rightIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HttpStateUtil.isConnect(context)) {

                    showShortToast(R.string.tip_net_no_collect);
                    return;
                }
                if (mHttpHandler != null) {
                    return;
                }
                getNextMonth();
                dateYearTV.setText(curCalendar.get(Calendar.YEAR) + "");
                dateMonthTV.setText((curCalendar.get(Calendar.MONTH)+1) + "");
                updateRightBtn();

                Date date = curCalendar.getTime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
                getDailyStatusByMonth(userId, format.format(date) + "-01");
            }
        });
    }

    private String userId;

    public void setUserId(String userId){
        this.userId=userId;
    }

    /**
     * Sends the user id and the first day of the month; on success the integer list becomes the
     * widget's status list, and its size sets how many days the widget draws.
     */
    private void getDailyStatusByMonth(String userId, String dailyTime) {

        APIClient.getDailyStatusByMonth(userId, dailyTime, new TextHttpResponseHandler() {

            protected void onPreExecute() {
                super.onPreExecute();
                // Any earlier handler is cancelled before this one is stored, so only the newest
                // request is tracked.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showShortToast(content);
                LogUtils.d(content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {


                BaseAppResponse<List<Integer>> response;
                // On a parse or check failure the error is only logged; the widget keeps the
                // previous month's statuses, though the labels already show the new month.
                try {
                    Gson gson=new Gson();
                    response = gson.fromJson(content, new TypeToken<BaseAppResponse<List<Integer>>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    return;
                }
                if (response.isSuccess()) {
                    calendarWidget.setMonthStatus(response.getData());
                } else {

                    showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared on every finish, including failures, so the arrows respond again
                // afterwards.
                mHttpHandler = null;
            }
        });
    }

    private void showShortToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void showShortToast(int msgId) {
        showShortToast(context.getString(msgId));
    }

    public void setMonthStatus(List<Integer> reportStatusByMonth) {
        calendarWidget.setMonthStatus(reportStatusByMonth);
    }

    /**
     * Once set, the widget mode cannot be turned off: only status-1 days accept taps, and status-0
     * days are drawn in the non-clickable colour.
     */
    public void isBoss() {
        calendarWidget.isBoss();
    }

    public void setCalendar(Calendar calendar) {
        curCalendar = calendar;
        // selectCalendar is a copy, so month navigation through curCalendar leaves the chosen date
        // untouched until a day is tapped.
        selectCalendar = (Calendar) calendar.clone();
        String year = calendar.get(Calendar.YEAR) + "";
        dateYearTV.setText(year);

        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        dateMonthTV.setText(month);

        calendarWidget.setCalendar(calendar);
        calendarWidget.setSelectDay(calendar);
    }

    /**
     * Shows the forward arrow only while the shown month is before the server's current month. For
     * example, in the same year with server month index 5, a shown month of 4 keeps the arrow
     * visible and 5 hides it.
     */
    public void updateRightBtn() {
        Date time = new Date(Constants.getServerTime());
        Calendar choseCalendar = Calendar.getInstance();
        choseCalendar.setTime(time);
        int timeYear = choseCalendar.get(Calendar.YEAR);
        int timeMonth = choseCalendar.get(Calendar.MONTH);

        int selectYear = curCalendar.get(Calendar.YEAR);
        int selectMonth = curCalendar.get(Calendar.MONTH);

        if (selectYear < timeYear) {
            rightIV.setVisibility(View.VISIBLE);
        } else if ((selectMonth) < timeMonth) {
            rightIV.setVisibility(View.VISIBLE);
        } else {
            rightIV.setVisibility(View.GONE);
        }
    }

    /**
     * 显示
     */
    public void show() {
        // If the activity window is not active yet, the popup tries once more after 600 ms and
        // does not appear if the window is still inactive then.
        if (context.getWindow().isActive()) {
            showAsDropDown(context.findViewById(R.id.view_personal_reports_date_bottom));
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context.getWindow().isActive()) {
                        showAsDropDown(context.findViewById(R.id.view_personal_reports_date_bottom));
                    }
                }
            }, 600);
        }

        this.update();
        // Each show call replaces the dismiss listener, so only one listener is ever attached.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                // Resets the window to full opacity.
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
                // setiChangeDaily must have been called before the popup is dismissed, since the
                // listener is invoked with no null check.
                iChangeDaily.changeDaily(selectCalendar);
            }
        });
    }

    public void onClickOnDate(Calendar calendar) {
        // Only year, month and day are copied; the time fields keep the values from the
        // setCalendar copy. dismiss then fires the listener.
        selectCalendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        dismiss();
    }


    public interface IChangeDailyListener {
        /**
         * Receives selectCalendar itself, not a copy.
         */
        void changeDaily(Calendar data);
    }

    private IChangeDailyListener iChangeDaily;

    public void setiChangeDaily(IChangeDailyListener iChangeDaily) {
        this.iChangeDaily = iChangeDaily;
    }
}
