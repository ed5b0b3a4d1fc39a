/*
 * Robolectric tests that open the older activities one by one from their own intents and check
 * them against the records a test server keeps. Each test first creates data over HTTP through
 * call and seed, then logs in, then builds the screen with start, so the screen loads that data
 * while it is set up. The static helpers read adapter items, dialogs, popups and toasts through
 * Robolectric shadows; those shadows keep the latest toast and dialog across calls, so a test
 * clears them before waiting for a new one. The second file's tests reuse several of these
 * helpers.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.OriginalityFolderAct;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.model.Comment;
import com.pelrenia.originalitytreasure.model.Folder;
import com.pelrenia.originalitytreasure.model.Group;
import com.pelrenia.originalitytreasure.model.OriginalityList;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.folder.FoldersAct;
import com.pelrenia.originalitytreasure.ui.main.MainMenuAct2;
import com.pelrenia.originalitytreasure.ui.main.MyOriginalityAct;
import com.pelrenia.originalitytreasure.ui.main.NewTextAct;
import com.pelrenia.originalitytreasure.ui.service.BusinessRegisterAct;
import com.pelrenia.originalitytreasure.ui.service.CommentListAct;
import com.pelrenia.originalitytreasure.ui.service.EncryptionAct;
import com.pelrenia.originalitytreasure.ui.service.FoldersGroupAct;
import com.pelrenia.originalitytreasure.ui.service.GroupDetailAct;
import com.pelrenia.originalitytreasure.ui.service.GroupListAct;
import com.pelrenia.originalitytreasure.ui.service.SelectAct;
import com.pelrenia.originalitytreasure.ui.service.WriteCommentAct;
import com.pelrenia.originalitytreasure.ui.testify.SelectFileAct;
import com.qd.videorecorder.FFmpegRecorderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older home (MainMenuAct2 with MainFrag) and the creations, folders,
 * groups, comments and encryption of the older screens, each started by its own intent after
 * logging in, on the same records as the current screens.
 */
public class OlderCreationsTest extends ServerTestBase {
    /**
     * Prefix of the app API paths; an endpoint is joined to it, for example APP +
     * "creation/addCreation.do".
     */
    static final String APP = "/business/company/app/v1/";

    /** The server's answer to a call the given user makes (setup and checks the screens don't show). */
    private JsonObject call(String userId, String path, String... params) throws Exception {
        // Keys and values alternate in params and are passed on as they are. The whole answer must
        // be a JSON object, so callers can read fields such as "data" or "status" from it.
        return JsonParser.parseString(BossAndReportsTest.call(server.baseUrl(), userId, path, params)).getAsJsonObject();
    }

    /** A creation the user made on the current screens; its id. */
    private String seed(String userId, String name) throws Exception {
        // The type "6" and size "0.01" are fixed. The id comes back under data.id and is what
        // later calls and intents take as the creation id.
        return call(userId, APP + "creation/addCreation.do", "name", name, "type", "6", "size", "0.01")
                .getAsJsonObject("data").get("id").getAsString();
    }

    /** The screen its own intent starts, brought up. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // The class is read from the intent's component, so only explicit intents work here: an
        // intent without a component fails on getClassName. The unchecked cast relies on the
        // caller's T matching that class.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. The settle(300) after it
        // lets the caller read views only after that pause.
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        settle(300);
        return act;
    }

    private static MainMenuAct2 home() throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainMenuAct2.class));
    }

    /** The items a list shows (its headers left out). */
    @SuppressWarnings("unchecked")
    static <T> List<T> items(Activity act, int listId, Class<T> type) {
        // The id must name a ListView; anything else fails the cast.
        ListView list = (ListView) act.findViewById(listId);
        List<T> items = new ArrayList<>();
        // With no adapter yet, the result is an empty list. With headers, the adapter's items
        // include header entries, and isInstance drops them and any nulls; that is how headers are
        // left out.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (type.isInstance(o)) items.add((T) o);
        }
        return items;
    }

    static List<String> rowNames(Activity act, int listId) {
        List<String> names = new ArrayList<>();
        // The names stay in adapter order, so tests can compare the order the screen shows.
        for (OriginalityList item : items(act, listId, OriginalityList.class)) names.add(item.getName());
        return names;
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The older screens' OK dialog after a creation is stored: its text, then OK. */
    static String okDialog() {
        // Waits for a dialog that is showing and has tv_ok, so any other alert that may be on
        // screen is not taken by mistake.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok) != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The text is read before OK is tapped, because the tap dismisses the dialog.
        String info = ((TextView) d.findViewById(R.id.tv_content_ok)).getText().toString();
        d.findViewById(R.id.tv_ok).performClick();
        settle(300);
        return info;
    }

    /** Types into the field and taps the header's right button (提交, 保存). */
    static void submit(Activity act, int fieldId, String text) {
        ((EditText) act.findViewById(fieldId)).setText(text);
        // On these screens the header's right area carries the click listener that sends the form.
        act.findViewById(R.id.widget_header_right_ll).performClick();
        settle(300);
    }

    /** The row of a folder list (FoldersAdapter puts the listeners on rl_folder_1). */
    static View folder(Activity act, String name) {
        ListView list = (ListView) act.findViewById(R.id.folders_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A new row is built for each position with no convert view, so its text is the one
            // bound for that position.
            View row = list.getAdapter().getView(i, null, list);
            // The match is on text anywhere in the row. The row's rl_folder_1 child is returned
            // because the listeners sit there, not on the row's root.
            if (row != null && find(row, name) != null) return row.findViewById(R.id.rl_folder_1);
        }
        // Reached only when no row holds the name.
        throw new AssertionError("no folder " + name);
    }

    static List<String> folderNames(Activity act) {
        List<String> names = new ArrayList<>();
        for (Folder f : items(act, R.id.folders_list_view, Folder.class)) names.add(f.getFoldername());
        return names;
    }

    /**
     * The bottom bar's five buttons in the order of the labels asserted in
     * olderHomeShowsItsListAndBottomBar.
     */
    static final int[] BOTTOM = {R.id.ll_bottom_text, R.id.ll_bottom_pic, R.id.ll_bottom_recording,
            R.id.ll_bottom_camera, R.id.ll_bottom_upload};

    @Test
    public void olderHomeShowsItsListAndBottomBar() throws Exception {
        // The current home shows neither the older list nor the bottom bar; the older home started
        // next must show both.
        MainAct main = loginAs("ipr");
        assertFalse(showing(main, R.id.list_view));
        for (int id : BOTTOM) assertFalse(showing(main, id));

        MainMenuAct2 home = home();
        assertTrue(showing(home, R.id.list_view));
        assertTrue(showing(home, R.id.tv_header_total));
        List<String> words = new ArrayList<>();
        for (int id : BOTTOM) {
            assertTrue(showing(home, id));
            words.add(text(home, id));
        }
        assertEquals(Arrays.asList("文本", "图片", "录音", "摄像", "上传"), words);

        home.findViewById(R.id.ll_bottom_text).performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so each check sees only
        // the activity started by the click just before it.
        assertEquals(NewTextAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ll_bottom_pic).performClick();
        // The picture and upload buttons open a sheet first, and the entry is picked by its label.
        pickSheetItem("从相册中选图片");
        assertEquals(Intent.ACTION_PICK, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.ll_bottom_camera).performClick();
        assertEquals(FFmpegRecorderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ll_bottom_upload).performClick();
        pickSheetItem("SD卡");
        assertEquals(SelectFileAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // a recording under two seconds is thrown away
        home.findViewById(R.id.ll_bottom_recording).performClick();
        // The recording dialog is shown, the main looper is advanced by one second, and the stop
        // button is tapped. One second is under the two-second minimum, so the recording is
        // dropped with a toast.
        Dialog recording = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        recording.findViewById(R.id.tv_receipt_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("录音时间不能小于两秒", toast());
    }

    @Test
    public void creationsMadeOnTheOlderHomeAreStoredForBothGenerations() throws Exception {
        loginAs("ipr");
        MainMenuAct2 home = home();
        home.findViewById(R.id.ll_bottom_text).performClick();
        NewTextAct text = follow(home, NewTextAct.class);
        // With no title the send is refused by a toast and nothing is stored.
        text.findViewById(R.id.new_text_send).performClick();
        assertEquals("请输入创意标题", toast());
        ((EditText) text.findViewById(R.id.new_text_name)).setText("Poem");
        ((EditText) text.findViewById(R.id.new_text_content)).setText("Roses are red");
        text.findViewById(R.id.new_text_send).performClick();
        assertEquals("《Poem》已存证", okDialog());
        back(home, text);

        home.findViewById(R.id.ll_bottom_pic).performClick();
        pickSheetItem("从相册中选图片");
        // The picker was started for a result; that same intent is needed to deliver the answer
        // back to home.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // A real 40 by 30 JPEG is written to external storage so that the picked Uri points to a
        // file that decodes.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/sunset.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(okDialog().endsWith("已存证"));
        settle(300);
        // Two creations are stored and the list shows the newest first: the picture at index 0
        // with type "2", the text at index 1.
        List<OriginalityList> rows = items(home, R.id.list_view, OriginalityList.class);
        assertEquals(2, rows.size());
        assertEquals("Poem", rows.get(1).getName());
        assertEquals("2", rows.get(0).getType());
        // The text creation's location serves back the content that was typed in.
        assertEquals("Roses are red", fetch(rows.get(1).getLocation()));
        // The header shows the string resource followed by the count, here 2.
        assertEquals(home.getString(R.string.originality_yes) + 2, text(home, R.id.tv_header_no));
        // the current home lists them too
        assertEquals(rowNames(home, R.id.list_view), names(listed(loginAs("ipr"))));

        // past the space quota the server refuses
        fetch(server.baseUrl() + "/admin/setSpaceQuota?userName=ipr&quotaMB=0");
        text = start(NewTextAct.newIntent(home));
        ((EditText) text.findViewById(R.id.new_text_name)).setText("Too much");
        ((EditText) text.findViewById(R.id.new_text_content)).setText("over the quota");
        // Without this reset, the earlier toast would already satisfy the wait below.
        ShadowToast.reset();
        text.findViewById(R.id.new_text_send).performClick();
        waitFor(() -> toast() != null);
        assertTrue(toast().contains("存储空间不足"));
        assertFalse(text.isFinishing());
        // The refused text stays in the local database with submit flag "0".
        assertEquals("the refused text stays a draft", "0", DBManager.getInstance(text).findTextCacheByName("Too much").getSubmitFlag());
    }

    @Test
    public void creationsAreChosenOnTheOlderPath() throws Exception {
        // Seeded before login, so both screens load the three on setup, newest first: axle, wheel,
        // gear.
        for (String name : new String[]{"gear", "wheel", "axle"}) seed("2", name);
        MainAct main = loginAs("ipr");
        assertEquals(SelectAct.class.getName(), SelectAct.newIntent(main).getComponent().getClassName());
        // Both intents lead to screens that must behave the same, so one loop body checks both.
        for (Intent intent : new Intent[]{SelectAct.newIntent(main), MyOriginalityAct.newIntent(main)}) {
            Activity choose = start(intent);
            assertEquals(Arrays.asList("axle", "wheel", "gear"), rowNames(choose, R.id.list_view));
            assertEquals("所有创意：3", text(choose, R.id.tv_ori_sum));
            // The register action with nothing ticked asks for a creation first.
            choose.findViewById(R.id.copyright_rigister_myori).performClick();
            assertEquals("请先选择创意", toast());
            tapRow(choose, R.id.list_view, "wheel");
            assertEquals("已选择创意：1", text(choose, R.id.tv_show_number));
            // Select all ticks the three rows. The patent-apply button then starts
            // BusinessRegisterAct with their ids joined by commas, so the extra splits into 3.
            choose.findViewById(R.id.iv_header_select_all).performClick();
            assertEquals("已选择创意：3", text(choose, R.id.tv_show_number));
            choose.findViewById(R.id.patent_apply_myori).performClick();
            Intent register = shadowOf(choose).getNextStartedActivity();
            assertEquals(BusinessRegisterAct.class.getName(), register.getComponent().getClassName());
            assertEquals(3, register.getStringExtra("ids").split(",").length);
        }
    }

    @Test
    public void foldersAreTheUsersTags() throws Exception {
        String gear = seed("2", "gear"), wheel = seed("2", "wheel");
        seed("2", "axle");
        MainAct main = loginAs("ipr");
        FoldersAct folders = start(FoldersAct.newIntent(main));
        // Paired with told by index: an empty name and a name with a space and a punctuation mark
        // are refused; the two names made of Chinese characters are created.
        String[] names = {"", "a b!", "设计", "专利"};
        String[] told = {"请输入标签名称", "标签名称只能输入中文、字母和数字", "创建成功", "创建成功"};
        for (int i = 0; i < names.length; i++) {
            folders.findViewById(R.id.widget_header_right_ll).performClick();
            confirm(names[i]);
            assertEquals(told[i], toast());
        }
        // The created folders come newest first.
        assertEquals(Arrays.asList("专利", "设计"), folderNames(folders));

        // a creation is put in a folder, by updateCreation and by the trademark's modifyFolder
        for (Intent pick : new Intent[]{FoldersAct.newSelectFoldersIntent(main, gear), FoldersAct.newSelectFoldersIntent(main, wheel, true)}) {
            FoldersAct select = start(pick);
            folder(select, "设计").performClick();
            settle(300);
            assertTrue(select.isFinishing());
            assertEquals("设计", ((Folder) shadowOf(select).getResultIntent()
                    .getSerializableExtra("result")).getFoldername());
        }
        // the folder opens with its creations; they carry the tag on the current screens too
        folder(folders, "设计").performClick();
        OriginalityFolderAct inFolder = follow(folders, OriginalityFolderAct.class);
        assertEquals(Arrays.asList("wheel", "gear"), rowNames(inFolder, R.id.list_view));
        assertEquals("设计", call("2", APP + "creation/getCreationDetail.do", "id", gear)
                .getAsJsonObject("data").getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());

        // an IPR user may apply for a folder's creations; a folder is deleted after a question
        folder(folders, "专利").performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.findViewById(R.id.dialog_apply).isShown());
        menu.findViewById(R.id.dialog_delete).performClick();
        confirm(null);
        assertEquals(Arrays.asList("设计"), folderNames(folders));
    }

    static void popupItem(int id) {
        // The latest popup window is read from the application's shadow, and the item is clicked
        // by id inside its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        settle(300);
    }

    @Test
    public void aGroupIsAColleagueWithCreationsAndFolders() throws Exception {
        String gear = seed("3", "gear"), wheel = seed("3", "wheel");
        // Only wheel gets the tag, so the group's folder lists wheel alone.
        String tag = call("3", APP + "tag/addTag.do", "name", "机械").getAsJsonObject("data").get("id").getAsString();
        call("3", APP + "creation/updateCreation.do", "id", wheel, "tagIds", tag);
        MainAct main = loginAs("ipr");
        GroupListAct groups = start(GroupListAct.newIntent(main));
        List<String> colleagues = new ArrayList<>();
        // Each entry is the colleague's name and creation count. The one with 2 is the colleague
        // who seeded gear and wheel as user "3".
        for (Group g : items(groups, R.id.group_list_listview, Group.class)) colleagues.add(g.getRealname() + " " + g.getCreateNum());
        assertEquals(Arrays.asList("王大明 0", "张发明 2", "赵美术 0", "钱工程 0"), colleagues);

        tapRow(groups, R.id.group_list_listview, "张发明");
        GroupDetailAct detail = follow(groups, GroupDetailAct.class);
        assertEquals(Arrays.asList("wheel", "gear"), rowNames(detail, R.id.list_view));
        assertEquals(detail.getString(R.string.originality_total) + 2, text(detail, R.id.tv_header_total));
        // chosen for a business, all come ticked; with none ticked the screen asks for one
        detail.findViewById(R.id.iv_header_select_all).performClick();
        popupItem(R.id.tv_multi_select);
        assertEquals("已选创意：2", text(detail, R.id.tv_show_number));
        detail.findViewById(R.id.tv_header_select_all).performClick();
        detail.findViewById(R.id.tra_apply_myori).performClick();
        assertEquals("请先选择创意", toast());

        // A new instance from the same intent leaves the multi-select state behind before the
        // folder path is tried.
        detail = start(detail.getIntent());
        detail.findViewById(R.id.iv_header_select_all).performClick();
        popupItem(R.id.tv_folder_main);
        FoldersGroupAct folders = follow(detail, FoldersGroupAct.class);
        assertEquals(Arrays.asList("机械"), folderNames(folders));
        folder(folders, "机械").performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_apply).isShown());
        folder(folders, "机械").performClick();
        OriginalityFolderAct inFolder = follow(folders, OriginalityFolderAct.class);
        assertEquals(Arrays.asList("wheel"), rowNames(inFolder, R.id.list_view));
    }

    @Test
    public void commentsAreWrittenAndListedNewestFirst() throws Exception {
        String gear = seed("3", "gear");
        MainAct main = loginAs("ipr");
        CommentListAct comments = start(CommentListAct.newIntent(main, gear));
        assertTrue(items(comments, R.id.list_view_comment, Comment.class).isEmpty());
        // 1001 copies of one character, one over the limit the toast names.
        String tooLong = new String(new char[1001]).replace('\0', '好');
        for (String content : new String[]{tooLong, "Nice gear", "Even better"}) {
            comments.findViewById(R.id.write_comment).performClick();
            WriteCommentAct write = follow(comments, WriteCommentAct.class);
            // A refused comment leaves the writing screen open. An accepted one finishes it and
            // returns to the list, which reloads.
            submit(write, R.id.write_comment_edit, content);
            if (content.equals(tooLong)) {
                assertEquals("评论内容不得超过一千字", toast());
                assertFalse(write.isFinishing());
            } else {
                back(comments, write);
            }
        }
        // Only the two accepted comments are listed, newest first. The time is formatted as
        // yyyy-MM-dd HH:mm:ss.
        List<Comment> list = items(comments, R.id.list_view_comment, Comment.class);
        assertEquals(2, list.size());
        assertEquals("Even better", list.get(0).getCommentContent());
        assertEquals("Nice gear", list.get(1).getCommentContent());
        assertEquals("李知识", list.get(0).getName());
        assertTrue(list.get(0).getTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void creationsAreLockedAndUnlockedWithAPassword() throws Exception {
        String gear = seed("2", "gear"), wheel = seed("2", "wheel");
        MainAct main = loginAs("ipr");
        for (String id : new String[]{gear, wheel}) {
            // The intent takes the current state, here "0", and the creation id. "abc" has 3
            // characters and is refused; "abc123" has 6 and is accepted, and the screen finishes
            // with RESULT_OK.
            EncryptionAct lock = start(EncryptionAct.newIntent(main, "0", id, null));
            submit(lock, R.id.decode, "abc");
            assertEquals("验证码必须是6-12位数字或字母", toast());
            submit(lock, R.id.decode, "abc123");
            assertTrue(lock.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        }
        List<String> states = new ArrayList<>();
        // The older home lists both creations with cryptstate "2" after locking.
        for (OriginalityList row : items(home(), R.id.list_view, OriginalityList.class)) states.add(row.getCryptstate());
        assertEquals(Arrays.asList("2", "2"), states);

        // unlocked only with the same password
        EncryptionAct unlock = start(EncryptionAct.newIntent(main, "2", gear, null));
        submit(unlock, R.id.encryption, "zzz999");
        assertEquals("密码错误", toast());
        assertFalse(unlock.isFinishing());
        submit(unlock, R.id.encryption, "abc123");
        assertTrue(unlock.isFinishing());
        assertEquals("0", cryptstate(gear));
        assertEquals("2", cryptstate(wheel));
    }

    /** The creation's state as the current details screen reads it. */
    private String cryptstate(String id) throws Exception {
        // The state is read on the server, independently of any older screen.
        return call("2", APP + "creation/getCreationDetail.do", "id", id).getAsJsonObject("data").get("cryptstate").getAsString();
    }
}
