/*
 * Logs in through the launcher's LoginAct as the test server's users ipr, boss and inventor. Each
 * test then builds MainAct from the intent that login produced and checks which views that role's
 * home shows. Login state is kept in Constants, so a later launch() sees it and skips the form.
 */
package com.pelrenia.originalitytreasure.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the launcher's login form, then the home screen of the user's role.
 */
public class LoginAndHomeTest extends ServerTestBase {

    private MainAct home(Intent intent) {
        // Builds the home from the login's intent and settles for 200 before any view is checked.
        MainAct main = Robolectric.buildActivity(MainAct.class, intent).setup().get();
        settle(200);
        return main;
    }

    @Test
    public void iprUserLogsInAndGetsFourTabs() {
        // login gives the intent of the next screen, and null on failure, as the form test shows.
        Intent next = login(launch(), "ipr", "123456");
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertTrue(Constants.getUserInfo().isIPR());
        MainAct main = home(next);
        assertTrue(showing(main, R.id.lv_pull_refresh));
        assertFalse(showing(main, R.id.mine_exit));
        assertTrue(showing(main, R.id.widget_bottom_tabs_service));
        main.findViewById(R.id.widget_bottom_tabs_mine).performClick();
        // The main looper is idled so that the tab switch's posted work runs before the views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showing(main, R.id.mine_exit));
        assertFalse(showing(main, R.id.lv_pull_refresh));
    }

    @Test
    public void bossGetsOnlyTheBossPage() {
        MainAct main = home(login(launch(), "boss", "123456"));
        assertTrue(showing(main, R.id.tv_boss_employee_all));
        // The boss page has no bottom tabs, so the mine tab is not in the view tree at all.
        assertNull(main.findViewById(R.id.widget_bottom_tabs_mine));
    }

    @Test
    public void inventorHasNoServiceTab() {
        MainAct main = home(login(launch(), "inventor", "123456"));
        // the inventor's third tab is "mine"
        main.findViewById(R.id.widget_bottom_tabs_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showing(main, R.id.mine_exit));
        assertFalse(showing(main, R.id.widget_bottom_tabs_service));
    }

    @Test
    public void formAnswersEmptyFieldsWrongPasswordAndUnknownUser() {
        LoginAct act = launch();
        act.findViewById(R.id.login_confirm).performClick();
        // Fields are checked in order: an empty name is reported first, then an empty password
        // once a name is given.
        assertEquals(act.getString(R.string.login_hint_name), ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.login_name)).setText("ipr");
        act.findViewById(R.id.login_confirm).performClick();
        assertEquals(act.getString(R.string.login_hint_pwd), ShadowToast.getTextOfLatestToast());

        // Toasts are reset so that the latest toast comes from this login attempt only.
        ShadowToast.reset();
        assertNull(login(act, "ipr", "654321"));
        // A failed login toasts the server's own message and returns no intent.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertNull(login(act, "nobody", "123456"));
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        // Neither failure leaves a login recorded.
        assertFalse(Constants.hashLogin());
    }

    @Test
    public void launcherSkipsTheFormWhileLoggedIn() {
        login(launch(), "ipr", "123456");
        LoginAct again = launch();
        // While a user is logged in, the launcher finishes itself and starts MainAct without
        // showing the form.
        assertTrue(again.isFinishing());
        assertEquals(MainAct.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
