/*
 * Drives the settings-related screens of the app end to end under Robolectric against the test
 * server from ServerTestBase, checking what the user sees (dialogs, toasts, popups, next activity)
 * and what the server or local storage holds afterwards. The static helpers click through the UI
 * and then flush the main looper, so each assertion sees the posted work already run. Several
 * tests change server state through the admin endpoints before acting, and some clear or rewrite
 * shared preferences, so each test sets up what it relies on rather than depending on another
 * test's leftovers.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.multimedia.WebAct;
import com.pelrenia.originalitytreasure.service.UpdateVersionService;
import com.pelrenia.originalitytreasure.test.BaseUrlSetActivity;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.main.boss.BossHomeAct;
import com.pelrenia.originalitytreasure.ui.setting.AboutUsAct;
import com.pelrenia.originalitytreasure.ui.setting.ContactCustomerServiceAct;
import com.pelrenia.originalitytreasure.ui.setting.FeedbackAct;
import com.pelrenia.originalitytreasure.ui.setting.ModifyPwdAct;
import com.pelrenia.originalitytreasure.ui.setting.SettingAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.CryptoUtil;
import com.pelrenia.originalitytreasure.util.UpdateVersionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs around the settings: log out, the seven-day re-login, check for update, the settings
 * pages, clear cache, modify password, the server address screen and feedback.
 */
public class SettingsJobsTest extends ServerTestBase {

    /**
     * Runs every task queued on the main looper so that clicks, dialog dismissals and posted
     * callbacks take effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a TitleValuePairView row (its listener is on the inflated child). */
    static void row(android.app.Activity act, int id) {
        ((ViewGroup) act.findViewById(id)).getChildAt(0).performClick();
        idle();
    }

    /**
     * Accepts the most recent AlertDialog; it fails the test if no dialog was shown, so an action
     * that should ask for confirmation but doesn't is caught here.
     */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Waits through waitFor until the latest toast text equals the expected text; this is needed
     * where the toast only appears after a network reply, so an immediate check would be too
     * early.
     */
    static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The settings screen of a user, from the start: log in, "mine" tab, settings row. */
    static SettingAct settings(MainAct main) {
        // The mine tab must be selected and idled first, otherwise the mine_setting row may not be
        // on screen yet to click.
        main.findViewById(R.id.widget_bottom_tabs_mine).performClick();
        idle();
        row(main, R.id.mine_setting);
        // follow is handed the activity that launched SettingAct and returns the new SettingAct
        // instance, which every later settings step uses.
        return follow(main, SettingAct.class);
    }

    /**
     * Depth-first search that returns the first TextView whose text exactly matches, or null; a
     * popup's content has no known ids here, so buttons and notes are found by their visible text.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the last PopupWindow recorded by the application shadow; it is null when no popup has
     * been created, which is what the equal-version test relies on.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Plain HTTP GET decoded as UTF-8, used to fetch page bodies and admin state straight from the
     * test server without going through the app.
     */
    private String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * pathAndQuery must start with a slash, because it is appended directly to the base URL.
     */
    private String admin(String pathAndQuery) throws IOException {
        return get(server.baseUrl() + pathAndQuery);
    }

    @Test
    public void iprLogsOutFromMineAndMustSignInAgain() {
        MainAct main = loginAs("ipr");
        main.findViewById(R.id.widget_bottom_tabs_mine).performClick();
        idle();
        main.findViewById(R.id.mine_exit).performClick();
        confirm();
        assertFalse(Constants.hashLogin());
        assertEquals(LoginAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(launch().isFinishing());
    }

    @Test
    public void bossReachesSettingsAndLogsOutFromBossHome() {
        MainAct main = loginAs("boss");
        // A boss account reaches its home through the header's left button, not through the mine
        // tab that the other roles use.
        main.findViewById(R.id.widget_header_left_ll).performClick();
        BossHomeAct home = follow(main, BossHomeAct.class);
        row(home, R.id.boss_personal_setting);
        follow(home, SettingAct.class);
        home.findViewById(R.id.boss_exit_exit).performClick();
        confirm();
        assertFalse(Constants.hashLogin());
        assertEquals(LoginAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginOlderThanSevenDaysIsDroppedAtTheNextStart() {
        // Only the day is stored, so the age is counted in whole calendar days.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        loginAs("inventor");
        App app = (App) RuntimeEnvironment.getApplication();
        // seven days ago: the app starts again and the user is still in
        App.getPreferencesManager().commonSave("login_date", day.format(new Date(System.currentTimeMillis() - 7 * 86400000L)));
        // Calling onCreate again re-runs the startup checks on the stored date without building a
        // new Application.
        app.onCreate();
        assertTrue(Constants.hashLogin());
        // A launch that finishes at once means the stored login was accepted and the launcher
        // moved on.
        assertTrue(launch().isFinishing());
        // eight days ago: the next start logs out and the launcher shows the form
        App.getPreferencesManager().commonSave("login_date", day.format(new Date(System.currentTimeMillis() - 8 * 86400000L)));
        // Eight days back is one day past the limit, so this start must drop the login.
        app.onCreate();
        assertFalse(Constants.hashLogin());
        assertFalse(launch().isFinishing());
    }

    @Test
    public void theStoredLoginReadsBackOnlyWithThisInstallsKey() throws Exception {
        // what is stored comes back as it was
        CryptoUtil.encrypting("note", "a\r\nb");
        // The CR LF pair checks that line breaks survive the encrypt and decrypt round trip
        // unchanged.
        assertEquals("a\r\nb", CryptoUtil.decrypting("note"));
        loginAs("inventor");
        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();
        assertTrue(Constants.hashLogin());
        // the stored file without this install's key (a copy on another device) opens to nothing
        app.getSharedPreferences("crypto", Context.MODE_PRIVATE).edit().clear().commit();
        app.onCreate();
        assertFalse(Constants.hashLogin());
    }

    @Test
    public void newerVersionIsOfferedAtHomeAndTheServiceDownloadsTheApk() throws Exception {
        MainAct main = loginAs("ipr");
        // the home screen checks 100 ms after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestPopup() != null && latestPopup().isShowing();
            }
        });
        View content = latestPopup().getContentView();
        assertNotNull(withText(content, "1. 修复已知问题\n2. 提升上传速度"));
        withText(content, "立即更新").performClick();
        // Clicking the update button must both close the popup and start the download service with
        // the APK URL from the server.
        assertFalse(latestPopup().isShowing());
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(UpdateVersionService.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/download/enterprise.apk", intent.getStringExtra("Key_Down_Url"));

        // the device has its storage card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The service is built from the same intent the activity sent, so it receives the download
        // URL extra exactly as passed.
        final ServiceController<UpdateVersionService> service =
                Robolectric.buildService(UpdateVersionService.class, intent).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
        // UpdateVersionUtil.updateFile is read only after the service has stopped itself, when the
        // download has finished.
        File apk = UpdateVersionUtil.updateFile;
        assertEquals(main.getString(R.string.app_name) + ".apk", apk.getName());
        // An APK is a ZIP archive, and ZIP files begin with the bytes 'P' 'K'; ISO-8859-1 maps
        // each byte to one char, so the check can't be thrown off by invalid UTF-8.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.ISO_8859_1).startsWith("PK"));
    }

    @Test
    public void settingsCheckSaysLatestForAnEqualVersionAndOffersANewerOne() throws Exception {
        // Sets the version the server reports before logging in, so the automatic home check sees
        // the equal version.
        admin("/admin/setAppUpdate?versioncode=1");
        MainAct main = loginAs("ipr");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        settle(300);
        assertNull(latestPopup());
        SettingAct set = settings(main);
        row(set, R.id.setting_version);
        waitForToast(set.getString(R.string.this_is_the_latest_version));

        // Raising the server's version without restarting the screen shows that each tap on the
        // version row asks the server again.
        admin("/admin/setAppUpdate?versioncode=3");
        row(set, R.id.setting_version);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestPopup() != null && latestPopup().isShowing();
            }
        });
        withText(latestPopup().getContentView(), "立即更新").performClick();
        assertEquals(UpdateVersionService.class.getName(),
                shadowOf(set).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void settingsPagesOpenTheServersPages() throws Exception {
        SettingAct set = settings(loginAs("inventor"));
        row(set, R.id.setting_about);
        AboutUsAct about = follow(set, AboutUsAct.class);
        // Only the suffix is checked, because the text around the version number comes from a
        // string resource.
        assertTrue(((TextView) about.findViewById(R.id.tv_about_us_version)).getText().toString().endsWith("1.0"));

        row(set, R.id.setting_user);
        WebAct agreement = follow(set, WebAct.class);
        // The WebView shadow records the last URL passed to it, so the test confirms which server
        // page was opened without rendering it.
        String url = shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/app_service.html", url);
        // Fetching the same URL directly proves the server serves real content there, not only
        // that the app built the expected address.
        assertTrue(get(url).contains("用户协议"));

        row(set, R.id.setting_us);
        ContactCustomerServiceAct contact = follow(set, ContactCustomerServiceAct.class);
        contact.findViewById(R.id.ly_problems).performClick();
        WebAct problems = follow(contact, WebAct.class);
        url = shadowOf((WebView) problems.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/app_common_problem.html", url);
        assertTrue(get(url).contains("常见问题"));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolders() throws Exception {
        // The file is written before the settings screen opens, so the size shown on the row
        // already includes these 4096 bytes.
        File junk = new File(Constants.Directorys.CACHE, "img/a.jpg");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        SettingAct set = settings(loginAs("ipr"));
        TextView size = (TextView) set.findViewById(R.id.setting_clean).findViewById(R.id.widget_title_value_pair_value);
        // The value child of the clean row shows the cache size; it must be non-zero first or the
        // drop to "0K" would prove nothing.
        assertNotEquals("0K", size.getText().toString());
        row(set, R.id.setting_clean);
        confirm();
        assertFalse(junk.exists());
        // Clearing removes the contents but keeps the CACHE folder itself.
        assertTrue(new File(Constants.Directorys.CACHE).isDirectory());
        assertEquals("0K", size.getText().toString());
        assertEquals(set.getString(R.string.setting_clean_cache_finish), ShadowToast.getTextOfLatestToast());
    }

    private static void modify(ModifyPwdAct act, String old, String pwd, String again) {
        // Toasts are reset before each attempt so an earlier attempt's toast can't satisfy the
        // next assertion.
        ShadowToast.reset();
        ((EditText) act.findViewById(R.id.modify_pwd_old)).setText(old);
        ((EditText) act.findViewById(R.id.modify_pwd_new)).setText(pwd);
        ((EditText) act.findViewById(R.id.modify_pwd_new_check)).setText(again);
        act.findViewById(R.id.modify_pwd_confirm).performClick();
    }

    @Test
    public void modifyPasswordChecksFieldsAndTheOldPasswordThenTheNewOneLogsIn() {
        SettingAct set = settings(loginAs("ipr"));
        row(set, R.id.setting_modify_pwd);
        ModifyPwdAct act = follow(set, ModifyPwdAct.class);
        // Checks run in order: empty old field, empty new field, mismatched repeat, and only then
        // the server check of the old password.
        modify(act, "", "", "");
        assertEquals(act.getString(R.string.setting_hint_input_old_pwd), ShadowToast.getTextOfLatestToast());
        modify(act, "123456", "", "");
        assertEquals(act.getString(R.string.setting_hint_input_new_pwd), ShadowToast.getTextOfLatestToast());
        modify(act, "123456", "abc12345", "abc12346");
        assertEquals(act.getString(R.string.setting_hint_input_new_pwd_not_equal), ShadowToast.getTextOfLatestToast());
        modify(act, "111111", "abc12345", "abc12345");
        // A wrong old password is rejected by the server, and the screen stays open so the user
        // can retry.
        waitForToast("密码错误");
        assertFalse(act.isFinishing());
        modify(act, "123456", "abc12345", "abc12345");
        waitForToast(act.getString(R.string.tip_modify_pwd_success));
        assertTrue(act.isFinishing());

        // Logging out and signing in twice shows the server now refuses the old password and
        // accepts the new one.
        Constants.logout();
        ShadowToast.reset();
        assertNull(login(launch(), "ipr", "123456"));
        ShadowToast.reset();
        assertNotNull(login(launch(), "ipr", "abc12345"));
    }

    @Test
    public void typedServerAddressIsWhereRequestsGoAfterwards() {
        RuntimeEnvironment.getApplication().getSharedPreferences("test_url", Context.MODE_PRIVATE)
                .edit().putString("url", "http://127.0.0.1:1").commit();
        assertNull(login(launch(), "ipr", "123456"));

        BaseUrlSetActivity act = Robolectric.buildActivity(BaseUrlSetActivity.class).setup().get();
        assertEquals("http://127.0.0.1:1", ((TextView) act.findViewById(R.id.base_url_set_content)).getText().toString());
        ((EditText) act.findViewById(R.id.base_url_set_input)).setText(" " + server.baseUrl() + " ");
        act.findViewById(R.id.base_url_set_submit).performClick();
        assertEquals(server.baseUrl(), ((TextView) act.findViewById(R.id.base_url_set_content)).getText().toString());
        assertEquals("更改成功！", ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms lets the delayed close run after the success toast; the screen then
        // finishes and starts the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(act.isFinishing());
        LoginAct login = follow(act, LoginAct.class);
        ShadowToast.reset();
        Intent home = login(login, "ipr", "123456");
        assertEquals(MainAct.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentAndStoredOnlyWhenWithinLimits() throws Exception {
        SettingAct set = settings(loginAs("inventor"));
        row(set, R.id.setting_feedback);
        FeedbackAct act = follow(set, FeedbackAct.class);
        View submit = act.findViewById(R.id.widget_header_right_ll);
        EditText input = (EditText) act.findViewById(R.id.et_feedback_input);

        // Submitting with the field still empty must send nothing.
        submit.performClick();
        StringBuilder tooLong = new StringBuilder();
        // 301 characters is one past what the counter allows, so the remaining-count tip reads -1.
        for (int i = 0; i < 301; i++) {
            tooLong.append('字');
        }
        input.setText(tooLong);
        assertEquals("-1", ((TextView) act.findViewById(R.id.et_feedback_tip)).getText().toString());
        submit.performClick();
        assertEquals(act.getString(R.string.feedback_count_tip), ShadowToast.getTextOfLatestToast());
        // A short wait gives any request that was wrongly sent time to reach the server before the
        // admin listing is checked.
        settle(200);
        assertFalse(admin("/admin/feedback").contains("content"));

        input.setText("上传按钮太小了");
        submit.performClick();
        waitForToast(act.getString(R.string.tip_operation_success));
        assertTrue(act.isFinishing());
        String stored = admin("/admin/feedback");
        // The stored record must hold the text exactly as typed and the submitting user's owner
        // id; the message argument prints the whole listing if the check fails.
        assertTrue(stored, stored.contains("\"content\":\"上传按钮太小了\"") && stored.contains("\"owner\":\"3\""));
    }
}
