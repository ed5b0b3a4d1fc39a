package com.pelrenia.originalitytreasure;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.album.Bimp;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement on a free port and points the app's base URL setting at it,
 * as BaseUrlSetActivity does; helpers to go through the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The app keeps the storage settings and services for the process, while each test's
        // server has a new port: start each test as a fresh process would.
        Constants.setOssInfo(null);
        for (String name : new String[]{"commonService", "commonBucket", "imageBucket"}) {
            Field field = OSSUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Bimp.tempSelectBitmap.clear();
        server = StubServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("test_url", Context.MODE_PRIVATE)
                .edit().putString("url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from background threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, so that answers to requests just sent arrive. */
    protected static void settle(long millis) {
        final long until = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
    }

    /** Starts the launcher as the system does. */
    protected static LoginAct launch() {
        return Robolectric.buildActivity(LoginAct.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** Types and submits the login form; returns the activity the login started, or null. */
    protected static Intent login(final LoginAct act, String name, String pwd) {
        ((EditText) act.findViewById(R.id.login_name)).setText(name);
        ((EditText) act.findViewById(R.id.login_pwd)).setText(pwd);
        act.findViewById(R.id.login_confirm).performClick();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(act).getNextStartedActivity();
                return next[0] != null || ShadowToast.getLatestToast() != null;
            }
        });
        return next[0];
    }

    /** From the start: a seeded user (password 123456) logs in; returns the home screen. */
    protected static MainAct loginAs(String name) {
        Intent home = login(launch(), name, "123456");
        assertNotNull("login of " + name + " failed", home);
        MainAct main = Robolectric.buildActivity(MainAct.class, home).setup().get();
        settle(300);
        return main;
    }

    /** The screen the given one started last, which must be of class cls, brought up. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        settle(300);
        return next;
    }

    /** The user leaves the screen for the home screen and comes back to it. */
    protected static void leaveAndReturn(Activity act) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnStop(act);
        instrumentation.callActivityOnRestart(act);
        instrumentation.callActivityOnStart(act);
    }

    /** Whether a view with this id is on screen in the tree (views of hidden fragments are not). */
    protected static boolean showing(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showing(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static boolean showing(Activity act, int id) {
        return showing(act.getWindow().getDecorView(), id);
    }

    /** The value a TitleValuePairView row shows. */
    protected static String value(Activity act, int pairId) {
        return ((TextView) act.findViewById(pairId).findViewById(R.id.widget_title_value_pair_value)).getText().toString();
    }

    /** Taps a TitleValuePairView row (its listener sits on the inflated child). */
    protected static void tapPair(Activity act, int pairId) {
        ((ViewGroup) act.findViewById(pairId)).getChildAt(0).performClick();
        settle(50);
    }

    /** Taps the list row that shows this text. */
    protected static void tapRow(Activity act, int listId, String text) {
        ListView list = (ListView) act.findViewById(listId);
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            if (row != null && text.equals(textOf(row, text))) {
                list.performItemClick(row, pos, pos);
                settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String textOf(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return text;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (textOf(((ViewGroup) v).getChildAt(i), text) != null) {
                return text;
            }
        }
        return null;
    }

    /** What the server answers a plain GET of this address. */
    protected static String fetch(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
