/*
 * Runs the boss and daily-report screens under Robolectric against a seeded test server, mixing
 * direct HTTP calls with driving real activities. The static helpers are shared with other test
 * classes. call sends app-style requests as a given user. find, shown and rows walk view trees and
 * adapters. dialog and enter work the latest AlertDialog. calendar, openCalendar, tapDay and
 * monthStatus reach the calendar popup, which lives in its own window, through reflection on the
 * window manager. Each test logs in through loginAs, then moves between activities by following
 * their start intents. Results are handed back to the caller by hand before its list reloads.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.main.boss.BossHomeAct;
import com.pelrenia.originalitytreasure.ui.main.boss.SelectEmployeesAct;
import com.pelrenia.originalitytreasure.ui.main.report.PersonalReportAct;
import com.pelrenia.originalitytreasure.ui.main.report.WriteReportAct;
import com.pelrenia.originalitytreasure.ui.setting.SettingAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.widget.calendar.CalendarUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The boss follows employees and reads their daily reports, edits his own profile;
 * an employee writes a daily report. Seed: boss 王大明 (1), ipr 李知识 (2), inventor 张发明 (3),
 * designer 赵美术 (4), engineer 钱工程 (5).
 */
public class BossAndReportsTest extends ServerTestBase {

    /** A call to the server as the app makes it, as the user of this id (none: a back-office call). */
    static String call(String base, String userId, String path, String... keyValues) throws Exception {
        // Pairs are read two at a time, and a trailing key without a value is dropped. The first
        // pair opens with ? and the rest with &, and only values are URL-encoded. For example,
        // keys a and b with values 1 and "c d" give ?a=1&b=c+d.
        StringBuilder query = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + path + query).openConnection();
        // The app identifies its user through a userId request header. Leaving it out makes the
        // same request a back-office call.
        if (userId != null) c.setRequestProperty("userId", userId);
        // The \A delimiter makes the whole body one token, so next returns the full answer.
        // Scanner.next throws NoSuchElementException if the body is empty.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    private void report(String userId, LocalDate day, String content) throws Exception {
        // The date is built from the number fields without zero padding, so month 3 and day 5 end
        // in -3-5. This mirrors how the app sends dailyTime.
        call(server.baseUrl(), userId, "/business/company/app/v1/daily/saveDailyContent.do", "content", content,
                "dailyTime", day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth());
    }

    /**
     * Depth-first search that checks a view before its children. It returns the first TextView
     * whose text contains the substring, or null. Buttons and EditTexts match too, since they are
     * TextViews.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The view of this id that is on screen (each tab fragment has its own header). */
    static View shown(View v, int id) {
        // isShown is true only when the view and all its ancestors are visible and attached.
        // Hidden fragments' copies of the same header id are therefore skipped.
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    static View shown(Activity act, int id) {
        return shown(act.getWindow().getDecorView(), id);
    }

    /** Texts of the rows a list's adapter makes. */
    static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to recycle, so every position is inflated
            // regardless of what the ListView has laid out. Rows lacking the text view, such as
            // headers, add nothing, so the list can be shorter than the adapter count.
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row == null ? null : (TextView) row.findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static AlertDialog dialog() {
        // Waits both for a dialog to exist and for it to be showing. A dialog that was created but
        // not yet shown would otherwise be returned too early.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the latest input dialog and confirms it. */
    static void enter(String text) {
        AlertDialog d = dialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the shadow's latest dialog keeps the next dialog() call from returning this
        // one, which has already been confirmed.
        ShadowAlertDialog.reset();
        settle(300);
    }

    /** The calendar popup's content while it is on screen, else null. */
    static View calendar() {
        try {
            // The popup is a separate window outside the activity's decor view. The root views of
            // every window are read from WindowManagerGlobal's private mViews list.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object root : (List<?>) views.get(global)) {
                View grid = ((View) root).findViewById(R.id.cw_calendar_pop_calendar);
                // Being attached is what separates a live popup from a dismissed one whose view
                // still exists. A null result therefore means the calendar has closed.
                if (grid != null && grid.isAttachedToWindow()) return (View) root;
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so a changed framework field fails the
            // test instead of reading as a closed calendar.
            throw new AssertionError(e);
        }
    }

    /** Opens the calendar from the date bar of the report page; its content once it shows. */
    static View openCalendar(Activity act) {
        shown(act, R.id.rl_personal_reports_date).performClick();
        waitFor(() -> calendar() != null);
        return calendar();
    }

    /** Taps a day on the calendar grid of the popup, as a finger does on a 700x600 widget. */
    static void tapDay(View pop, Calendar month, int day) {
        View grid = pop.findViewById(R.id.cw_calendar_pop_calendar);
        // The grid has no size inside a popup under Robolectric. Measuring, laying out and drawing
        // it at 700x600 gives it the sizes and state a real screen would before the touch arrives.
        grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 700, 600);
        grid.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));
        // Cell index counts from the top-left of a seven-column grid: day - 1 plus the month's
        // first weekday value from CalendarUtils minus 1. Calendar.MONTH is passed zero-based as
        // it comes.
        int cell = day - 1 + CalendarUtils.getFirstDayWeek(month.get(Calendar.YEAR), month.get(Calendar.MONTH)) - 1;
        // Cells are 100 px wide and tall, and the touch goes to a cell's center. For example, cell
        // 11 is column 4, row 1, so x = 450 and y = 150.
        float x = cell % 7 * 100 + 50, y = cell / 7 * 100 + 50;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart form a tap. The settle afterwards lets
        // any request the tap starts finish.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    @SuppressWarnings("unchecked")
    static List<Integer> monthStatus(View pop) {
        try {
            // monthStatusList is a private field of the grid view, read by reflection. The tests
            // index it by day of month minus one, with 1 on a day that has a report and 0 on one
            // without.
            java.lang.reflect.Field f = pop.findViewById(R.id.cw_calendar_pop_calendar).getClass().getDeclaredField("monthStatusList");
            f.setAccessible(true);
            return (List<Integer>) f.get(pop.findViewById(R.id.cw_calendar_pop_calendar));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView bossList(MainAct main) {
        // The boss's followed-employee list; the adapter counts two positions besides the employee
        // rows, so a count of 3 means one followed employee.
        return (ListView) main.findViewById(R.id.lv_pull_refresh);
    }

    // ---- boss follows employees ------------------------------------------------------------

    @Test
    public void bossFollowsSeveralEmployeesPickedByLetterAndUnfollowsOne() {
        MainAct main = loginAs("boss");
        // showing comes from ServerTestBase; the boss starts with no followed employees, so the
        // empty view is expected.
        assertTrue(showing(main, R.id.ll_boss_employee_empty));
        assertEquals("全部员工：4人", ((TextView) main.findViewById(R.id.tv_boss_employee_all)).getText().toString());

        // shown picks the header of the visible tab, since several fragments carry a view with
        // this id.
        shown(main, R.id.widget_header_right_ll).performClick();
        SelectEmployeesAct pick = follow(main, SelectEmployeesAct.class);
        ListView list = (ListView) pick.findViewById(R.id.lv_select_employees);
        // sorted by the pinyin initial: li, qian, zhang, zhao; letters head their groups
        assertEquals(java.util.Arrays.asList("李知识", "钱工程", "张发明", "赵美术"), rows(list, R.id.tv_item_select_employee_name));
        // the side bar's Z moves the list to the first Z name
        View bar = pick.findViewById(R.id.sb_view);
        // The side bar has no layout of its own in the test. Laying it out 30 px wide and 2700 px
        // tall makes a touch height map to a letter, and 2550 px falls on Z.
        bar.layout(0, 0, 30, 2700);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2550, 0));
        assertEquals("Z", ((TextView) pick.findViewById(R.id.tv_selected_letter)).getText().toString());
        // Position 2 is the third name, the first of the two Z names, so letters do not take
        // adapter positions of their own.
        assertEquals(2, list.getSelectedItemPosition());

        // nothing picked: saving sends nothing
        pick.findViewById(R.id.widget_header_right_ll).performClick();
        settle(200);
        // Saving with nothing picked leaves the picker open, since no request is sent.
        assertFalse(pick.isFinishing());
        // Positions 3 and 1 are the last and second names, and the header button shows the running
        // count.
        list.performItemClick(null, 3, 3);
        list.performItemClick(null, 1, 1);
        assertEquals("确定(2)", ((TextView) pick.findViewById(R.id.widget_header_right_tv)).getText().toString());
        pick.findViewById(R.id.widget_header_right_ll).performClick();
        waitFor(pick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());

        // Robolectric does not hand results back by itself. The picker's start intent is fed to
        // MainAct with RESULT_OK, as the framework would do, and that triggers the reload.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The two extra adapter positions are subtracted, so this waits for exactly two followed
        // employees.
        waitFor(() -> bossList(main).getAdapter().getCount() - 2 == 2);
        assertEquals("列表人数：2人", ((TextView) main.findViewById(R.id.tv_boss_employee_selected)).getText().toString());
        List<String> followed = rows(bossList(main), R.id.tv_item_followed_employee_name);
        assertEquals(java.util.Arrays.asList("钱工程（软件工程师）", "赵美术（设计师）"), followed);

        // unfollow 钱工程 after confirming
        for (int i = 1; i <= 2; i++) {
            View row = bossList(main).getAdapter().getView(i, null, bossList(main));
            if (find(row, "钱工程") != null) {
                bossList(main).getOnItemLongClickListener().onItemLongClick(bossList(main), row, i, i);
            }
        }
        // Confirming the question sends the unfollow, and the list then drops to one employee.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> bossList(main).getAdapter().getCount() - 2 == 1);
        assertEquals(java.util.Arrays.asList("赵美术（设计师）"), rows(bossList(main), R.id.tv_item_followed_employee_name));

        // the picker now offers the three others only
        shown(main, R.id.widget_header_right_ll).performClick();
        SelectEmployeesAct again = follow(main, SelectEmployeesAct.class);
        // The picker leaves out employees already followed, so three of the four remain.
        assertEquals(3, ((ListView) again.findViewById(R.id.lv_select_employees)).getAdapter().getCount());
        again.findViewById(R.id.tv_select_employee_all).performClick();
        assertEquals("确定(3)", ((TextView) again.findViewById(R.id.widget_header_right_tv)).getText().toString());
    }

    // ---- boss reads an employee's reports ------------------------------------------------------

    @Test
    public void bossReadsTheLastReportAndEarlierOnesThroughTheCalendar() throws Exception {
        // earlier is day 20 of the previous month, a day every month has. Day 21, tapped later,
        // exists in every month as well.
        LocalDate today = LocalDate.now(), earlier = today.minusMonths(1).withDayOfMonth(20);
        report("4", earlier, "上月的设计稿");
        report("4", today, "今天画了图标");
        // The follow is set up directly as user 1, the boss, so the test starts with one followed
        // employee.
        call(server.baseUrl(), "1", "/business/company/app/v1/daily/addConcernUsers.do", "ids", "4");

        MainAct main = loginAs("boss");
        waitFor(() -> bossList(main).getAdapter().getCount() == 3);
        // Position 1 is the first employee row, past the list's leading position.
        bossList(main).performItemClick(null, 1, 0);
        PersonalReportAct reports = follow(main, PersonalReportAct.class);
        assertNotNull(find(reports.getWindow().getDecorView(), "赵美术"));
        // The report page opens on today's date in LocalDate's ISO form.
        assertEquals(today.toString(), ((TextView) reports.findViewById(R.id.tv_personal_reports_date)).getText().toString());
        ListView list = (ListView) reports.findViewById(R.id.lv_pull_refresh);
        waitFor(() -> rows(list, R.id.tv_item_personal_reports_content).contains("今天画了图标"));

        View pop = openCalendar(reports);
        // The left arrow steps the popup back one month. Its month label shows the month number
        // without padding.
        pop.findViewById(R.id.iv_calendar_pop_date_left).performClick();
        settle(300);
        assertEquals(String.valueOf(earlier.getMonthValue()),
                ((TextView) pop.findViewById(R.id.tv_calendar_pop_date_month)).getText().toString());
        Calendar month = Calendar.getInstance();
        // Calendar months are zero-based, hence monthValue - 1. The day is 1 so that month only
        // names the month for tapDay.
        month.set(earlier.getYear(), earlier.getMonthValue() - 1, 1);
        // a day without a report does nothing for the boss
        tapDay(pop, month, 21);
        // For the boss, tapping a day without a report leaves the popup open and the shown date
        // unchanged.
        assertNotNull(calendar());
        tapDay(pop, month, 20);
        // A day with a report closes the popup and reloads the list for that day. Today's report
        // must then be gone from it.
        assertNull(calendar());
        assertEquals(earlier.toString(), ((TextView) reports.findViewById(R.id.tv_personal_reports_date)).getText().toString());
        waitFor(() -> rows(list, R.id.tv_item_personal_reports_content).contains("上月的设计稿"));
        assertFalse(rows(list, R.id.tv_item_personal_reports_content).contains("今天画了图标"));
    }

    // ---- boss's own profile ---------------------------------------------------------------------

    @Test
    public void bossEditsNameMobileAndPhoneOpensSettingsAndLogsOut() {
        MainAct main = loginAs("boss");
        shown(main, R.id.widget_header_left_ll).performClick();
        BossHomeAct home = follow(main, BossHomeAct.class);
        // value and tapPair come from ServerTestBase and read or tap a label/value row by its id.
        assertEquals("王大明", value(home, R.id.boss_personal_name));
        tapPair(home, R.id.boss_personal_setting);
        // Checks the settings entry by the intent it started. getNextStartedActivity consumes that
        // intent, so later checks see only newer starts.
        assertEquals(SettingAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tapPair(home, R.id.boss_personal_name);
        // An empty name is refused with a toast, and the shown name stays as it was.
        enter("");
        assertEquals(home.getString(R.string.personal_hint_name), ShadowToast.getTextOfLatestToast());
        tapPair(home, R.id.boss_personal_name);
        enter("王小明");
        tapPair(home, R.id.boss_personal_mobile);
        // A five-digit mobile number fails the app's format check and is not sent.
        enter("12345");
        assertEquals(home.getString(R.string.tip_format_mobile), ShadowToast.getTextOfLatestToast());
        tapPair(home, R.id.boss_personal_mobile);
        enter("13912345678");
        tapPair(home, R.id.boss_personal_tel);
        enter("010-88886666");
        assertEquals("王小明", value(home, R.id.boss_personal_name));
        assertEquals("13912345678", value(home, R.id.boss_personal_mobile));
        assertEquals("010-88886666", value(home, R.id.boss_personal_tel));
        // A saved edit also updates the cached user info in Constants, not only the screen.
        assertEquals("13912345678", Constants.getUserInfo().getMobile());


        home.findViewById(R.id.boss_exit_exit).performClick();
        // Logging out asks first. Confirming opens the login screen and clears the login flag that
        // hashLogin reports.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals(LoginAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Constants.hashLogin());
        // the server kept the edits: the next login shows them
        ShadowToast.reset();
        loginAs("boss");
        // The cached user is rebuilt from the new login's answer, so these values prove the server
        // stored the edits.
        assertEquals("王小明", Constants.getUserInfo().getRealName());
        assertEquals("010-88886666", Constants.getUserInfo().getTelNumber());
    }

    // ---- write a daily report ------------------------------------------------------------------

    @Test
    public void employeeWritesTodaysReportFromTheTemplateAndTheCalendarMarksIt() {
        MainAct main = loginAs("designer");
        main.findViewById(R.id.widget_bottom_tabs_journal).performClick();
        // The tab switch posts fragment work to the main looper. Idling it and settling lets the
        // journal page and its request finish before its views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        settle(300);
        assertTrue(showing(main, R.id.ll_personal_reports_empty));

        shown(main, R.id.widget_header_right_ll).performClick();
        WriteReportAct write = follow(main, WriteReportAct.class);
        EditText input = (EditText) write.findViewById(R.id.et_write_daily_input);
        // The input is prefilled with a template that starts with the text checked here.
        assertTrue(input.getText().toString().startsWith("今日完成："));
        // the screen sends what is typed; an empty report is refused by the server
        input.setText("");
        write.findViewById(R.id.widget_header_right_ll).performClick();
        // Waiting for any toast confirms the server's refusal came back. The screen must then stay
        // open.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(write.isFinishing());
        input.setText("今日完成：\n1. 首页改版");
        write.findViewById(R.id.widget_header_right_ll).performClick();
        waitFor(write::isFinishing);

        // As with the picker, the write screen's result is delivered by hand so the journal list
        // reloads.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The lookup is scoped to the journal content view, because other tabs carry a list with
        // the same id.
        ListView list = (ListView) main.findViewById(R.id.ll_personal_reports_content).findViewById(R.id.lv_pull_refresh);
        waitFor(() -> rows(list, R.id.tv_item_personal_reports_content).contains("今日完成：\n1. 首页改版"));

        // the calendar marks today; an employee may also pick a day without a report
        View pop = openCalendar(main);
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DATE);
        // Index day - 1 is today, marked 1 because a report now exists. Index day - 2 is
        // yesterday, which has none.
        assertEquals(Integer.valueOf(1), monthStatus(pop).get(day - 1));
        // On the first of the month there is no earlier day in the same grid, so the no-report
        // case is skipped.
        if (day > 1) {
            assertEquals(Integer.valueOf(0), monthStatus(pop).get(day - 2));
            tapDay(pop, now, day - 1);
            // Unlike the boss, an employee's tap on a day without a report closes the popup and
            // shows the empty state.
            assertNull(calendar());
            assertTrue(showing(main, R.id.ll_personal_reports_empty));
            pop = openCalendar(main);
        }
        tapDay(pop, now, day);
        // Going back to today shows exactly the one report written above.
        waitFor(() -> rows(list, R.id.tv_item_personal_reports_content).size() == 1);
    }
}
