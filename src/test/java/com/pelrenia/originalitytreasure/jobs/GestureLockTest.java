/*
 * Drives the gesture-lock screens end to end as a logged-in user. A settings row opens the lock
 * manager, and its toggle starts the edit or verify screen. Patterns go in as synthesised touch
 * events on the lock view inside each screen's container. Each test checks three things: the tip
 * text, the pattern stored in user preferences under gesture_password, and the next activity or
 * dialog the shadows recorded. Results between screens are handed back by hand with receiveResult,
 * so a parent screen only reacts after that call. After a wrong drawing the main looper is idled
 * briefly before the next one.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.lockpattern.GestureEditAct;
import com.pelrenia.originalitytreasure.ui.lockpattern.GestureModifyAct;
import com.pelrenia.originalitytreasure.ui.lockpattern.GestureVerifyAct;
import com.pelrenia.originalitytreasure.ui.lockpattern.ManagerLockPatternAct;
import com.pelrenia.originalitytreasure.ui.setting.SettingAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gesture lock: set it (draw twice), verify on return to the app (right, wrong, the limit
 * and its fall-back to login), modify it, turn it off. Patterns are drawn with finger events on
 * the lock view; points are numbered 1 to 9 row by row.
 */
public class GestureLockTest extends ServerTestBase {

    /**
     * Reads the logged-in user's stored pattern as its digit string; the tests treat an empty
     * string as no pattern, and assert it after a mismatch, after a reset and after turning the
     * lock off.
     */
    private static String saved() {
        return App.getPreferencesManager().userGet("gesture_password", "");
    }

    private static String tip(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Moves a finger through the points of code on the lock inside the container; answers how
     * many lines of track the lock showed just before the finger lifted.
     */
    private static int draw(Activity act, int containerId, String code) {
        // The lock is taken as the container's first child, and trackLines later uses the lock's
        // own first child as the view that draws the track; both indexes depend on the screens'
        // view layout.
        ViewGroup lock = (ViewGroup) ((ViewGroup) act.findViewById(containerId)).getChildAt(0);
        // A zero width would put every touch at the origin, so layout must already have given the
        // lock a size.
        assertTrue(lock.getWidth() > 0);
        // The grid is square on the shorter side, and each of the three rows and columns is a
        // third of it; a 300 by 450 lock gives cells of 100.
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < code.length(); i++) {
            // A digit becomes a zero-based index: '5' gives 4, column 4 % 3 = 1 and row 4 / 3 = 1,
            // so with cells of 100 the touch lands at (150, 150), the centre point.
            int point = code.charAt(i) - '1';
            x = cell * (point % 3) + cell / 2;
            y = cell * (point / 3) + cell / 2;
            // The first point is a DOWN and the rest are MOVEs one millisecond apart, all sharing
            // one down time so they form a single gesture.
            lock.dispatchTouchEvent(MotionEvent.obtain(time, time + i, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Counted before the UP because lifting the finger changes what the lock shows; with the
        // track on, a four-point pattern gives 4 lines.
        int lines = trackLines(lock.getChildAt(0));
        // The UP goes at the last point's coordinates, one millisecond after the last MOVE.
        lock.dispatchTouchEvent(MotionEvent.obtain(time, time + code.length(), MotionEvent.ACTION_UP, x, y, 0));
        // Running the posted work lets the screen react (tip text, saving, finishing) before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return lines;
    }

    private static int trackLines(View line) {
        // A one-element array, so the anonymous canvas below can update the count.
        final int[] lines = {0};
        // The view is drawn onto a canvas whose drawLine only counts calls, so nothing is
        // rendered; the bitmap only gives the canvas the view's size.
        line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
            }
        });
        return lines[0];
    }

    private static String message() {
        // Reads the message of the most recently shown alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Lets the wrong pattern's red state pass so that the lock takes input again. */
    private static void pause() {
        // Advances the main looper by 200 ms, the time the tests allow for the wrong state to
        // clear before the next drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Goes from the main screen to settings, taps the lock-pattern row and follows the manager
     * screen it starts.
     */
    private static ManagerLockPatternAct lockScreen(MainAct main) {
        SettingAct set = SettingsJobsTest.settings(main);
        SettingsJobsTest.row(set, R.id.setting_manager_lock_pattern);
        return follow(set, ManagerLockPatternAct.class);
    }

    /** The app started again while logged in: the launcher goes home, which asks for the pattern. */
    private static GestureVerifyAct returnToApp() {
        // launch() starts the app again; following it reaches MainAct, which, with a pattern
        // stored, starts the verify screen.
        MainAct main = follow(launch(), MainAct.class);
        return follow(main, GestureVerifyAct.class);
    }

    @Test
    public void setPatternThenItIsAskedOnReturnToTheApp() {
        // With no pattern set, the modify row is hidden.
        ManagerLockPatternAct lock = lockScreen(loginAs("ipr"));
        assertFalse(showing(lock, R.id.setting_modify_gesture_pwd));
        lock.findViewById(R.id.setting_lock_toggle_button).performClick();
        GestureEditAct edit = follow(lock, GestureEditAct.class);
        // The first four-point drawing is held, not saved; the tip then asks for the same pattern
        // again.
        draw(edit, R.id.fl_edit_gesture_container, "1235");
        assertEquals(edit.getString(R.string.setting_tip_edit_lock_pattern_again), tip(edit, R.id.tv_edit_gesture_tip));
        draw(edit, R.id.fl_edit_gesture_container, "1235");
        // A matching second drawing saves the digits in drawing order and finishes the edit
        // screen.
        assertTrue(edit.isFinishing());
        assertEquals("1235", saved());
        // Only once the edit screen's result is delivered does the manager show the modify row.
        shadowOf(lock).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        assertTrue(showing(lock, R.id.setting_modify_gesture_pwd));
        // 显示手势轨迹 off: verifying draws no track
        lock.findViewById(R.id.setting_lock_track_toggle_button).performClick();

        GestureVerifyAct verify = returnToApp();
        // With the track off, the wrong drawing draws no lines, and the tip is formatted with 4 as
        // the count after one wrong try.
        assertEquals(0, draw(verify, R.id.fl_verify_gesture_container, "1478"));
        assertEquals(String.format(verify.getString(R.string.setting_tip_verify_false), 4), tip(verify, R.id.tv_verify_gesture_tip));
        assertFalse(verify.isFinishing());
        pause();
        draw(verify, R.id.fl_verify_gesture_container, "1235");
        assertTrue(verify.isFinishing());
        // A right drawing leaves the stored wrong count at 0; -1 is only the default passed for a
        // missing key.
        assertEquals(0, (int) App.getPreferencesManager().userGet("wrongGestureCount_verify", -1));
    }

    @Test
    public void editRejectsShortPatternsAndAMismatchedSecondDrawing() {
        ManagerLockPatternAct lock = lockScreen(loginAs("inventor"));
        lock.findViewById(R.id.setting_lock_toggle_button).performClick();
        GestureEditAct edit = follow(lock, GestureEditAct.class);
        // Three points are too few, so the short-pattern tip shows and nothing is held.
        draw(edit, R.id.fl_edit_gesture_container, "123");
        assertEquals(edit.getString(R.string.setting_tip_lock_pattern_less), tip(edit, R.id.tv_edit_gesture_tip));
        draw(edit, R.id.fl_edit_gesture_container, "1235");
        // The second drawing differs from the first, so the mismatch tip shows and nothing is
        // saved.
        draw(edit, R.id.fl_edit_gesture_container, "1236");
        assertEquals(edit.getString(R.string.setting_tip_edit_lock_pattern_false), tip(edit, R.id.tv_edit_gesture_tip));
        assertEquals("", saved());
        pause();
        // the first drawing is kept for another try
        draw(edit, R.id.fl_edit_gesture_container, "1235");
        assertEquals("1235", saved());
    }

    @Test
    public void fiveWrongPatternsLogOutAndGoToLogin() {
        loginAs("inventor");
        // The pattern is stored directly, so the test reaches verification without the edit flow.
        App.getPreferencesManager().userSave("gesture_password", "1235");
        GestureVerifyAct verify = returnToApp();
        // Five wrong drawings in a row, each followed by a pause, use up the tries and log the
        // user out.
        for (int i = 0; i < 5; i++) {
            assertEquals("the track, and the line to the finger, show by default", 4,
                    draw(verify, R.id.fl_verify_gesture_container, "9875"));
            pause();
        }
        assertFalse(Constants.hashLogin());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(verify.getString(R.string.setting_tip_verify_failure), shadowOf(dialog).getMessage().toString());
        // Confirming the failure dialog starts the login screen with the message extra
        // fromLockPattern.
        SettingsJobsTest.confirm();
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
        assertEquals("fromLockPattern", next.getStringExtra("message"));
    }

    @Test
    public void afterAnExpiredLockoutWrongLoginPasswordsCountAgain() {
        MainAct main = loginAs("ipr");
        App.getPreferencesManager().userSave("gesture_password", "1235");
        // Three wrong login passwords recorded four hours back; the test expects this lockout to
        // count as expired.
        App.getPreferencesManager().userSave("wrongLoginPwdCount_verify", 3);
        App.getPreferencesManager().userSave("wrongLoginPwdTime_verify", "" + (System.currentTimeMillis() - Duration.ofHours(4).toMillis()));
        ManagerLockPatternAct lock = lockScreen(main);
        lock.findViewById(R.id.setting_lock_toggle_button).performClick();
        GestureVerifyAct verify = follow(lock, GestureVerifyAct.class);
        // Turning the lock off first asks for the pattern; the other-way link switches to a
        // login-password check instead.
        verify.findViewById(R.id.tv_verify_gesture_by_other).performClick();
        // Wrong passwords report 2 and then 1 left, so fresh tries are allowed and the old count
        // of 3 is not carried over.
        for (int left = 2; left > 0; left--) {
            CreationsJobsTest.confirm("wrong");
            assertEquals(String.format(verify.getString(R.string.setting_tip_verify_login_false), left), message());
            SettingsJobsTest.confirm();
        }
        CreationsJobsTest.confirm("wrong");
        // The third wrong password brings up the failure message, formatted with 3.
        assertEquals(String.format(verify.getString(R.string.setting_tip_verify_login_failure), 3), message());
    }

    @Test
    public void modifyAfterTheOldPatternThenTurnTheLockOff() {
        MainAct main = loginAs("ipr");
        App.getPreferencesManager().userSave("gesture_password", "1235");
        ManagerLockPatternAct lock = lockScreen(main);
        SettingsJobsTest.row(lock, R.id.setting_modify_gesture_pwd);
        GestureModifyAct modify = follow(lock, GestureModifyAct.class);
        // Modify first checks the old pattern; a wrong one gives the same tip as verify, formatted
        // with 4.
        draw(modify, R.id.fl_verify_gesture_container, "1478");
        assertEquals(String.format(modify.getString(R.string.setting_tip_verify_false), 4), tip(modify, R.id.tv_verify_gesture_tip));
        pause();
        draw(modify, R.id.fl_verify_gesture_container, "1235");
        GestureEditAct edit = follow(modify, GestureEditAct.class);
        draw(edit, R.id.fl_edit_gesture_container, "9635");
        // Reset drops the held first drawing; since nothing had been saved yet, the old pattern
        // stays.
        edit.findViewById(R.id.tv_edit_gesture_reset).performClick();
        assertEquals("starting over keeps the old pattern", "1235", saved());
        draw(edit, R.id.fl_edit_gesture_container, "7415");
        draw(edit, R.id.fl_edit_gesture_container, "7415");
        assertEquals("7415", saved());
        // Results go up by hand: the edit screen's result finishes modify, and modify's result
        // leaves the manager open.
        shadowOf(modify).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        assertTrue(modify.isFinishing());
        shadowOf(lock).receiveResult(modify.getIntent(), Activity.RESULT_OK, null);
        assertFalse(lock.isFinishing());

        // turning it off asks for the pattern first
        lock.findViewById(R.id.setting_lock_toggle_button).performClick();
        GestureVerifyAct verify = follow(lock, GestureVerifyAct.class);
        draw(verify, R.id.fl_verify_gesture_container, "7415");
        assertTrue(verify.isFinishing());
        // Drawing the right pattern while turning the lock off clears the stored pattern.
        assertEquals("", saved());
        shadowOf(lock).receiveResult(verify.getIntent(), Activity.RESULT_OK, null);
        // With the lock now off, the manager finishes once it gets the result.
        assertTrue(lock.isFinishing());
        MainAct again = follow(launch(), MainAct.class);
        // A relaunch now stops at MainAct, and no verify screen is started.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
