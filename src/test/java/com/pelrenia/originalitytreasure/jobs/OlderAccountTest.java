/*
 * Opens older account screens directly through their newIntent factories, drives them like a user,
 * and checks results on screen and on the test server. Server state is read with
 * BossAndReportsTest.call, as a given user id. Verification codes are taken from what the server
 * prints to standard output, captured while the send-code button is tapped. open, type, text and
 * tapAndWaitForToast wrap the common steps, and back comes from CreationsJobsTest with explicit
 * request codes.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.TestAct;
import com.pelrenia.originalitytreasure.copyright.CopyrightAddOwnerAct;
import com.pelrenia.originalitytreasure.multimedia.CropImageAct;
import com.pelrenia.originalitytreasure.network.HttpClientConfig;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.service.CompanyAct;
import com.pelrenia.originalitytreasure.ui.setting.FindPasswordAct;
import com.pelrenia.originalitytreasure.ui.user.EditTextUserInfoAct;
import com.pelrenia.originalitytreasure.ui.user.MyInfoAct;
import com.pelrenia.originalitytreasure.ui.user.RegisterAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.back;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older account screens, each started by its own intent: register, my info (phone,
 * details, avatar through the crop screen), and the older jobs that already worked: find password,
 * company info, the server address switch (TestAct) and the copyright owner pages.
 */
public class OlderAccountTest extends ServerTestBase {

    /**
     * setup runs create, start and resume; the settle lets the screen's first loads finish before
     * the test reads it.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        settle(300);
        return act;
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * The reset keeps an earlier toast with the same text from ending the wait too early.
     */
    private static void tapAndWaitForToast(Activity act, int id, String toast) {
        ShadowToast.reset();
        act.findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the screen's "send code" button; the code the server printed, as its SMS would bring it. */
    private static String textedCode(Activity act, int buttonId, String phone) {
        // System.out is swapped for an autoflushing buffer only while the button is tapped; the
        // finally block restores it even when the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // The matcher starts on empty input and is reset with the buffer on each poll; the code
        // must be exactly six digits after the phone number.
        Matcher code = Pattern.compile("verification code for " + phone + ": (\\d{6})").matcher("");
        try {
            act.findViewById(buttonId).performClick();
            waitFor(() -> code.reset(printed.toString()).find());
        } finally {
            System.setOut(out);
        }
        // group(1) reads the last successful find, the one that ended the wait.
        return code.group(1);
    }

    /** A call to the server as the app makes it for this user; the answer. */
    private JsonObject call(String userId, String path, String... keyValues) throws Exception {
        // Parses the server's answer for path, sent as userId with the given key-value pairs, into
        // a JSON object.
        return JsonParser.parseString(BossAndReportsTest.call(server.baseUrl(), userId, path, keyValues)).getAsJsonObject();
    }

    private JsonObject storedUser(String userId) throws Exception {
        // The user's record as the server stores it, taken from the answer's data object.
        return call(userId, "/userApiAction!userInfoSearch.do").getAsJsonObject("data");
    }

    /**
     * Returns the toast text, or null when registration started the next screen without one.
     */
    private static String register(RegisterAct act, String code) {
        type(act, R.id.verification, code);
        ShadowToast.reset();
        act.findViewById(R.id.btn_register).performClick();
        // Either outcome ends the wait: a started screen means success, a toast means refusal.
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerWithTheTextedCodeOpensTheHomeAndTheNewUserLogsInLater() {
        // The phone number doubles as the user name, with a password and the agreement ticked, as
        // registration needs.
        RegisterAct act = open(RegisterAct.class, RegisterAct.newIntent(RuntimeEnvironment.getApplication()));
        type(act, R.id.register_et_user_name, "13912345678");
        type(act, R.id.register_et_pwd, "abc12345");
        ((CheckBox) act.findViewById(R.id.register_ck_user_agreement)).setChecked(true);
        String code = textedCode(act, R.id.verification_code, "13912345678");

        // The wrong code is chosen to differ from the texted one: 111111 if the server sent
        // 000000, otherwise 000000.
        assertEquals("验证码错误", register(act, code.equals("000000") ? "111111" : "000000"));
        // No toast: the right code registered the user and started the home screen.
        assertNull(register(act, code));
        MainAct main = follow(act, MainAct.class);
        assertTrue(showing(main, R.id.lv_pull_refresh));
        // The logged-in user's name is the phone number.
        assertEquals("13912345678", Constants.getUserInfo().getUserName());

        // the phone is taken now, even with a new code
        Constants.logout();
        act = open(RegisterAct.class, RegisterAct.newIntent(RuntimeEnvironment.getApplication()));
        type(act, R.id.register_et_user_name, "13912345678");
        type(act, R.id.register_et_pwd, "other123");
        ((CheckBox) act.findViewById(R.id.register_ck_user_agreement)).setChecked(true);
        assertEquals("该手机号已注册", register(act, textedCode(act, R.id.verification_code, "13912345678")));
        // The refused registration starts no screen.
        assertNull(shadowOf(act).peekNextStartedActivity());

        ShadowToast.reset();
        // The first password still logs the new user in from a fresh launch.
        assertNotNull(login(launch(), "13912345678", "abc12345"));
    }

    @Test
    public void myInfoChangesThePhoneAndTheNickName() throws Exception {
        loginAs("inventor");
        MyInfoAct info = open(MyInfoAct.class, MyInfoAct.newIntent(RuntimeEnvironment.getApplication()));
        // inventor is user "3" on the server, as storedUser("3") below reads.
        assertEquals("13800000003", text(info, R.id.tv_mobile));

        info.findViewById(R.id.ly_mobile).performClick();
        EditTextUserInfoAct phone = follow(info, EditTextUserInfoAct.class);
        type(phone, R.id.et_text, "010 6200");
        // A number with a space is refused; the same digits with a dash are accepted.
        tapAndWaitForToast(phone, R.id.btn_activate, "联系方式不正确");
        type(phone, R.id.et_text, "010-62000099");
        tapAndWaitForToast(phone, R.id.btn_activate, "修改成功");
        // The phone screen's result returns under request code 3, after which the info screen
        // shows the new number.
        back(info, 3, phone);
        waitFor(() -> "010-62000099".equals(text(info, R.id.tv_mobile)));

        // The nickname editor is opened directly with the NICK_NAME type and the current nickname.
        EditTextUserInfoAct nick = open(EditTextUserInfoAct.class, EditTextUserInfoAct.newIntent(
                RuntimeEnvironment.getApplication(), EditTextUserInfoAct.Type.NICK_NAME, Constants.getUserInfo().getNickName()));
        // Sixteen characters, one over the 15 allowed, so the save is refused with a toast.
        type(nick, R.id.et_text, "一二三四五六七八九十一二三四五六");
        tapAndWaitForToast(nick, R.id.widget_header_right_ll, "昵称长度最多为15个字");
        type(nick, R.id.et_text, "小张");
        // A valid nickname saves and closes the editor without a toast wait.
        nick.findViewById(R.id.widget_header_right_ll).performClick();
        waitFor(nick::isFinishing);
        // The server holds the new nickname and phone; the real name is unchanged.
        JsonObject stored = storedUser("3");
        assertEquals("小张", stored.get("nickName").getAsString());
        assertEquals("010-62000099", stored.get("phone").getAsString());
        assertEquals("张发明", stored.get("realName").getAsString());
    }

    /** Under native graphics: the album picture is decoded and cropped for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPictureCroppedBecomesTheAvatar() throws Exception {
        loginAs("inventor");
        MyInfoAct info = open(MyInfoAct.class, MyInfoAct.newIntent(RuntimeEnvironment.getApplication()));
        // The avatar row opens a chooser whose item 1 asks the gallery for a picture.
        info.findViewById(R.id.ly_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A 120 by 90 JPEG in external cache; native graphics makes compress write real image
        // bytes.
        File picture = new File(info.getExternalCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The gallery's answer carries the picture as a file Uri.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        CropImageAct crop = follow(info, CropImageAct.class);
        // The crop screen is left and brought back before saving, so its state must survive that.
        leaveAndReturn(crop);
        crop.findViewById(R.id.gl_modify_avatar_save).performClick();
        waitFor(crop::isFinishing);
        // The crop result reaches the info screen under request code 9.
        back(info, 9, crop);
        // The result's "result" extra is the uploaded image's key, which must end the stored
        // headPhoto URL.
        String key = shadowOf(crop).getResultIntent().getStringExtra("result");
        waitFor(() -> storedUser("3").get("headPhoto").getAsString().endsWith(key));
        String url = storedUser("3").get("headPhoto").getAsString();
        // The avatar is served from the test server and has content.
        assertTrue(url, url.startsWith(server.baseUrl()));
        assertFalse(fetch(url).isEmpty());
        // The info screen loads the new avatar into its image view.
        waitFor(() -> ((ImageView) info.findViewById(R.id.iv_avatar)).getDrawable() != null);
    }

    @Test
    public void findPasswordSetsANewOneWithTheTextedCode() {
        FindPasswordAct act = open(FindPasswordAct.class, FindPasswordAct.newIntent(RuntimeEnvironment.getApplication()));
        type(act, R.id.find_pwd_phone, "13800000002");
        type(act, R.id.find_pwd_new, "abc12345");
        // The code texted to this phone fills the form, so only a matching code resets the
        // password.
        type(act, R.id.find_pwd_verification, textedCode(act, R.id.find_pwd_verification_code, "13800000002"));
        tapAndWaitForToast(act, R.id.find_pwd_submit, "密码已重置，请用新密码登录");
        // A successful reset closes the screen.
        assertTrue(act.isFinishing());
        ShadowToast.reset();
        // ipr's old password no longer logs in; the new one does.
        assertNull(login(launch(), "ipr", "123456"));
        ShadowToast.reset();
        assertNotNull(login(launch(), "ipr", "abc12345"));
    }

    @Test
    public void companyInfoShowsTheCompanysDetails() {
        loginAs("ipr");
        CompanyAct act = open(CompanyAct.class, CompanyAct.newIntent(RuntimeEnvironment.getApplication()));
        // All four fields come from one load, so only the first is waited for.
        waitFor(() -> text(act, R.id.company_proposer).equals("申请人：示例科技有限公司"));
        assertEquals("邮寄地址：北京市海淀区中关村大街1号", text(act, R.id.company_address));
        assertEquals("联系电话：010-62000000", text(act, R.id.company_phone));
        assertEquals("组织机构代码：91110108MA0000000X", text(act, R.id.company_or));
    }

    @Test
    public void olderServerAddressScreenSwitchesToAPreset() {
        loginAs("ipr");
        TestAct act = open(TestAct.class, TestAct.newIntent(RuntimeEnvironment.getApplication()));
        // The screen starts by showing the base URL in use, the test server's.
        assertEquals(server.baseUrl(), text(act, R.id.test_url_content));
        act.findViewById(R.id.button_testact_dev).performClick();
        // The dev preset replaces the shown address.
        assertEquals("https://test.service.example", text(act, R.id.test_url_content));
        // getAbsoluteUrl now builds request URLs on the preset address, so the switch changes
        // where calls go.
        assertEquals("https://test.service.example/userApiAction!login.do", HttpClientConfig.getAbsoluteUrl("/userApiAction!login.do"));
    }

    @Test
    public void copyrightOwnerIsAPersonOrACompanyTiedToTheOrder() throws Exception {
        String creation = call("2", "/business/company/app/v1/creation/addCreation.do", "name", "Poem", "type", "6", "size", "0.01")
                .getAsJsonObject("data").get("id").getAsString();
        String id = call("2", "/business/company/app/v1/copyright/registCopyright.do", "creationIds", creation, "name", "Poem")
                .get("id").getAsString();
        loginAs("ipr");
        // The same intent opens both the person form and the company form.
        Intent intent = CopyrightAddOwnerAct.newIntent(RuntimeEnvironment.getApplication(), id, "copyright");

        CopyrightAddOwnerAct person = open(CopyrightAddOwnerAct.class, intent);
        type(person, R.id.applicant_person_name, "张三");
        // A 16-character card number is refused; an 18-character one ending in X is accepted.
        type(person, R.id.applicant_person_card, "1101051949123100");
        tapAndWaitForToast(person, R.id.sure_applicant_person, "身份证号格式不正确");
        type(person, R.id.applicant_person_card, "11010519491231002X");
        person.findViewById(R.id.sure_applicant_person).performClick();
        waitFor(person::isFinishing);
        // The person form closes with RESULT_OK, and the server now holds the given name and card
        // as the applicant.
        assertEquals(Activity.RESULT_OK, shadowOf(person).getResultCode());
        JsonObject applicant = call("2", "/business/company/app/v1/copyright/getCopyrightDetail.do", "id", id)
                .getAsJsonObject("data").getAsJsonObject("applicant");
        assertEquals("张三", applicant.get("name").getAsString());
        assertEquals("11010519491231002X", applicant.get("card").getAsString());

        CopyrightAddOwnerAct company = open(CopyrightAddOwnerAct.class, intent);
        // This button switches the screen to the company form.
        company.findViewById(R.id.company_authentication).performClick();
        type(company, R.id.applicant_person_company, "示例科技有限公司");
        company.findViewById(R.id.sure_applicant_person_company).performClick();
        waitFor(company::isFinishing);
        applicant = call("2", "/business/company/app/v1/copyright/getCopyrightDetail.do", "id", id)
                .getAsJsonObject("data").getAsJsonObject("applicant");
        assertEquals("示例科技有限公司", applicant.get("name").getAsString());
        // Type "2" marks a company applicant.
        assertEquals("2", applicant.get("type").getAsString());
    }
}
