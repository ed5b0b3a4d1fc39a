/*
 * Drives the app's screens under Robolectric against the test server from ServerTestBase, checking
 * that creations reach the home list from three sources. These are a typed text form, a document
 * picked through nested file browsers, and a file another app sends in. Static helpers carry each
 * move between screens: follow (inherited) gives the screen another one started, confirm and
 * pickSheetItem answer alerts and action sheets, and the two back overloads hand a finished
 * child's result to its parent. Steps call the inherited settle or waitFor after acting so server
 * replies land before the next assertion. The other test classes in this package reuse find and
 * back.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.model.OriginalityItem;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.tag.TagListAct;
import com.pelrenia.originalitytreasure.ui.testify.CreateDocumentOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreateTextOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.PhoneFileShareAct;
import com.pelrenia.originalitytreasure.ui.testify.SelectFileAct;
import com.pelrenia.originalitytreasure.util.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating originalities from the home list's testify bar (text, document) and from a file
 * shared by another app: space check, OSS upload, addCreation, then the list.
 */
public class CreationsJobsTest extends ServerTestBase {

    /**
     * Depth-first, pre-order search for the first TextView whose text equals the given string, or
     * null. contentEquals compares characters, so styled text still matches. The loop condition
     * re-checks ViewGroup, so a plain view never enters the loop.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the item with this text in the action sheet (a dialog or a popup) on screen. */
    static void pickSheetItem(final String text) {
        // A one-element array lets the lambda hand the found view out, because a captured local
        // must be effectively final.
        final View[] item = new View[1];
        // The popup is searched first, and the dialog only when no showing popup holds the item.
        // The whole check repeats until one of them yields the view, so a sheet that appears late
        // is still found.
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            Dialog dialog = ShadowDialog.getLatestDialog();
            item[0] = popup != null && popup.isShowing() ? find(popup.getContentView(), text) : null;
            if (item[0] == null && dialog != null && dialog.isShowing()) {
                item[0] = find(dialog.getWindow().getDecorView(), text);
            }
            return item[0] != null;
        });
        // Clicked only after the wait, when item[0] is known to be non-null.
        item[0].performClick();
        settle(50);
    }

    /** Waits for an alert (result, question, input box), types the input if any, confirms. */
    static void confirm(String input) {
        // A dismissed alert left over from an earlier step does not count; the latest alert must
        // also be showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null input means a result or question alert; otherwise the alert's view must be an
        // EditText, or the cast fails.
        if (input != null) ((EditText) shadowOf(d).getView()).setText(input);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
    }

    /** The started screen's result handed back to the screen that started it. */
    static void back(Activity parent, Activity child) {
        // A child that has not finished has no final result, so the test stops here instead of
        // passing a half-done state on.
        assertTrue(child.isFinishing());
        // receiveResult finds the request code from the child's starting intent, which is
        // ambiguous when the parent started two screens of one class.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle(300);
    }

    /** The same, to a given request code (receiveResult mixes up requests for one class). */
    static void back(Activity parent, int requestCode, Activity child) throws Exception {
        assertTrue(child.isFinishing());
        // onActivityResult is protected on Activity, hence getDeclaredMethod plus setAccessible.
        // invoke still dispatches to the parent's own override. The caller supplies the request
        // code the parent used, for example 1 for a folder browser started by another browser.
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(parent, requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle(100);
    }

    static List<OriginalityItem> listed(Activity act) {
        // Adapter entries that are not OriginalityItem are skipped, and the rest keep the
        // adapter's order, newest first in the tests below.
        ListView list = (ListView) act.findViewById(R.id.lv_pull_refresh);
        List<OriginalityItem> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof OriginalityItem) items.add((OriginalityItem) o);
        }
        return items;
    }

    static List<String> names(List<OriginalityItem> items) {
        List<String> names = new ArrayList<>();
        for (OriginalityItem item : items) names.add(item.getName());
        return names;
    }

    static File deviceFile(String relative, String content) throws Exception {
        // Written under external storage, with parent folders created first; an existing file is
        // overwritten with the UTF-8 bytes of content.
        File f = new File(Environment.getExternalStorageDirectory(), relative);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    static CreateTextOriginalityAct openText(MainAct main) {
        // The testify bar's text entry starts the text form, which follow then hands back.
        main.findViewById(R.id.stub_testify_bar_text).performClick();
        return follow(main, CreateTextOriginalityAct.class);
    }

    static void typeText(Activity act, String name, String content) {
        ((EditText) act.findViewById(R.id.et_name_text)).setText(name);
        ((EditText) act.findViewById(R.id.et_content_text)).setText(content);
    }

    static void save(Activity act, int choiceRes) {
        // The header's right button opens an action sheet; the choice is picked by its resource
        // string, such as testify to upload or draft to keep it on the phone.
        act.findViewById(R.id.widget_header_right_ll).performClick();
        pickSheetItem(act.getString(choiceRes));
    }

    /** The window has the focus, as on a device (an ActionSheet shows only then). */
    static <T extends Activity> T active(T act) throws Exception {
        // makeActive is looked up on the window's runtime class by reflection and called to give
        // the window focus.
        act.getWindow().getClass().getMethod("makeActive").invoke(act.getWindow());
        settle(100);
        return act;
    }

    static PhoneFileShareAct share(File file) throws Exception {
        // another app's SEND of a file reaches the share screen (the manifest's filter)
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Resolving the implicit SEND first checks that the manifest really routes a text/plain
        // share to PhoneFileShareAct; the intent is then made explicit.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        assertEquals(PhoneFileShareAct.class.getName(), target.activityInfo.name);
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // The Uri goes both into ClipData and EXTRA_STREAM, so the screen finds the file whichever
        // one it reads.
        send.setClipData(ClipData.newRawUri("", Uri.fromFile(file)));
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // setup runs the screen through create, start and resume, and active then gives it focus
        // so its action sheet can open.
        return active(Robolectric.buildActivity(PhoneFileShareAct.class, send).setup().get());
    }

    /** Adds tags in the tag list the screen opened (new ones come picked) and confirms. */
    static void pickTags(Activity from, String... names) {
        // For each name, the add button opens an input alert and confirm types the name. The
        // header's right button then confirms the list, and back delivers its result to the screen
        // that opened it.
        TagListAct tags = follow(from, TagListAct.class);
        for (String name : names) {
            tags.findViewById(R.id.ly_add_data).performClick();
            confirm(name);
        }
        tags.findViewById(R.id.widget_header_right_ll).performClick();
        back(from, tags);
    }

    /** Taps the row of this name in a file browser; returns the browser it opened for a folder. */
    static SelectFileAct pick(SelectFileAct act, String name) {
        // Rows load asynchronously, so the wait needs at least one before matching names.
        final ListView list = (ListView) act.findViewById(R.id.lv_select_file);
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FileInfo) list.getAdapter().getItem(i)).getName())) {
                // A file row finishes the browser, so null is returned; a folder row starts a new
                // SelectFileAct, which is returned for the next pick.
                list.performItemClick(null, i, i);
                return act.isFinishing() ? null : follow(act, SelectFileAct.class);
            }
        }
        // Reached only when no row carries the name.
        throw new AssertionError("no file " + name);
    }

    @Test
    public void createTextOriginality() throws Exception {
        // Two text creations are saved, the second with an empty title, and each time the result
        // alert is confirmed and handed back to the home screen.
        MainAct main = loginAs("ipr");
        CreateTextOriginalityAct act = openText(main);
        typeText(act, "Poem one", "Roses are red");
        save(act, R.string.testify);
        confirm(null);
        back(main, act);

        act = openText(main);
        typeText(act, "", "Violets are blue");
        save(act, R.string.testify);
        confirm(null);
        back(main, act);

        // without a title the creation is named by the time of saving
        List<OriginalityItem> items = listed(main);
        // The list is newest first, so the untitled creation comes first.
        assertEquals(2, items.size());
        assertTrue(items.get(0).getName().matches("\\d{17,20}"));
        assertEquals("Poem one", items.get(1).getName());
        // Type "6" marks a text creation; the document test below expects "1" for a file.
        assertEquals("6", items.get(1).getType());
        // The stored object at the location holds exactly the typed content.
        assertEquals("Roses are red", fetch(items.get(1).getLocation()));
    }

    @Test
    public void textChecksContentKeepsDraftAndMeetsTheQuota() throws Exception {
        MainAct main = loginAs("ipr");
        CreateTextOriginalityAct act = openText(main);
        typeText(act, "Empty", "");
        save(act, R.string.testify);
        assertEquals(act.getString(R.string.testify_hint_no_content), ShadowToast.getTextOfLatestToast());

        // saved locally, the draft fills the form next time
        typeText(act, "Draft", "kept on the phone");
        save(act, R.string.draft);
        assertEquals(act.getString(R.string.no_cert_save_success), ShadowToast.getTextOfLatestToast());
        // Finishing and reopening the form shows that the draft is reloaded from the phone.
        act.finish();
        act = openText(main);
        assertEquals("Draft", ((EditText) act.findViewById(R.id.et_name_text)).getText().toString());
        assertEquals("kept on the phone", ((EditText) act.findViewById(R.id.et_content_text)).getText().toString());

        // once it is uploaded the draft is gone; past the user's space quota the server refuses
        save(act, R.string.testify);
        confirm(null);
        back(main, act);
        assertEquals(Arrays.asList("Draft"), names(listed(main)));
        // The admin endpoint sets ipr's quota to 0 MB, so the next upload's space check must fail.
        fetch(server.baseUrl() + "/admin/setSpaceQuota?userName=ipr&quotaMB=0");
        act = openText(main);
        assertEquals("", ((EditText) act.findViewById(R.id.et_content_text)).getText().toString());
        typeText(act, "Too much", "over the quota");
        // Reset so the wait below sees only the toast from this upload.
        ShadowToast.reset();
        save(act, R.string.testify);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("存储空间不足"));
        // The refused upload leaves the form open with its input.
        assertFalse(act.isFinishing());
    }

    @Test
    public void createDocumentOriginality() throws Exception {
        // notes.txt goes to external storage and is reached through the SD-card sheet item;
        // plan.doc is read through the phone-storage item.
        deviceFile("docs/notes.txt", "meeting notes");
        // the plan lies in the phone's own storage (手机存储), as far as the app can read it
        File plan = new File(RuntimeEnvironment.getApplication().getFilesDir(), "docs/plan.doc");
        plan.getParentFile().mkdirs();
        Files.write(plan.toPath(), "the plan".getBytes("UTF-8"));
        MainAct main = loginAs("inventor");
        CreateDocumentOriginalityAct doc = null;
        // One loop run per file; only the first run also checks that saving without a chosen file
        // gives the select-file hint.
        for (String fileName : new String[]{"notes.txt", "plan.doc"}) {
            main.findViewById(R.id.stub_testify_bar_file).performClick();
            doc = follow(main, CreateDocumentOriginalityAct.class);
            if (fileName.equals("notes.txt")) {
                save(doc, R.string.testify);
                assertEquals(doc.getString(R.string.testify_hint_select_file), ShadowToast.getTextOfLatestToast());
            }
            doc.findViewById(R.id.ly_upload_local_doc).performClick();
            pickSheetItem(doc.getString(fileName.equals("notes.txt") ? R.string.tensity_SD_card : R.string.tensity_U_card));
            SelectFileAct root = follow(doc, SelectFileAct.class);
            SelectFileAct folder = pick(root, "docs");
            pick(folder, fileName);
            // Explicit request codes because root and folder are both SelectFileAct: the folder's
            // result reaches root under 1, then root's reaches the document screen under 2.
            back(root, 1, folder);
            back(doc, 2, root);
            // The chosen file's name appears on the form before saving.
            assertEquals(fileName, ((TextView) doc.findViewById(R.id.tv_doc_name)).getText().toString());
            save(doc, R.string.testify);
            confirm(null);
            back(main, doc);
        }
        List<OriginalityItem> items = listed(main);
        // Newest first: plan.doc was saved second.
        assertEquals(Arrays.asList("plan.doc", "notes.txt"), names(items));
        // Type "1" marks a document creation.
        assertEquals("1", items.get(1).getType());
        assertEquals("meeting notes", fetch(items.get(1).getLocation()));
    }

    @Test
    public void receiveASharedFileWithTags() throws Exception {
        // The shared file lives in the external Download folder, as another app would send it.
        File shared = deviceFile("Download/contract.txt", "shared contract");
        loginAs("ipr");
        PhoneFileShareAct act = share(shared);
        // The screen shows the shared file's name straight from the intent.
        assertEquals("contract.txt", ((TextView) act.findViewById(R.id.tv_doc_name)).getText().toString());
        // The label icon opens the tag list that pickTags fills.
        act.findViewById(R.id.iv_storage_file_share_label).performClick();
        pickTags(act, "legal", "2026");
        ((EditText) act.findViewById(R.id.et_storage_file_share_name)).setText("Contract");
        save(act, R.string.testify);
        confirm(null);
        // Confirming the result alert closes the share screen; it starts no list of its own.
        assertTrue(act.isFinishing());

        // Logging in again loads the home list afresh, so the new creation is read from the
        // server.
        OriginalityItem item = listed(loginAs("ipr")).get(0);
        assertEquals("Contract", item.getName());
        // Both tags typed in pickTags are stored with the creation.
        assertEquals(2, item.getTags().size());
        assertEquals("shared contract", fetch(item.getLocation()));

        // without a file there is nothing to save
        PhoneFileShareAct empty = active(Robolectric.buildActivity(PhoneFileShareAct.class,
                new Intent(Intent.ACTION_SEND)).setup().get());
        // The header's right button saves straight away here, without an action sheet.
        empty.findViewById(R.id.widget_header_right_ll).performClick();
        assertEquals(empty.getString(R.string.testify_hint_select_file), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        // The left header button leaves the screen.
        empty.findViewById(R.id.widget_header_left_ll).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void sharedFilesThatCannotBeSavedSaySo() throws Exception {
        loginAs("ipr");
        // a shared entry whose provider gives no file path: the picker is offered
        Intent send = new Intent(Intent.ACTION_SEND);
        // The content authority belongs to no provider the app knows, so no path can be found.
        send.setClipData(ClipData.newRawUri("", Uri.parse("content://elsewhere/1")));
        PhoneFileShareAct unknown = Robolectric.buildActivity(PhoneFileShareAct.class, send).setup().get();
        // The local-document row stays visible so the user can choose a file instead.
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.ly_upload_local_doc).getVisibility());

        // the draft's copy cannot be written (a file stands where its folder goes): no draft, and the failure shows
        File minutes = deviceFile("Download/minutes.txt", "minutes");
        // The draft copy's place is the local directory plus the MD5 of the shared file's path.
        File blocked = new File(Constants.Directorys.LOCAL + MD5.toFileMD5(minutes.getPath()));
        blocked.getParentFile().mkdirs();
        // true means nothing was there before, so the plain file is what blocks the draft's
        // folder.
        assertTrue(blocked.createNewFile());
        PhoneFileShareAct draft = share(minutes);
        save(draft, R.string.draft);
        assertEquals(draft.getString(R.string.no_cert_save_failure), ShadowToast.getTextOfLatestToast());
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        // A failed draft save opens no alert; only the failure toast shows.
        assertTrue(saved == null || !saved.isShowing());

        // offline, the upload stops and its loading view goes
        PhoneFileShareAct upload = share(deviceFile("Download/agenda.txt", "agenda"));
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) upload.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        save(upload, R.string.testify);
        waitFor(() -> upload.getString(R.string.tip_net_no_collect).equals(ShadowToast.getTextOfLatestToast()));
        // The handling view is found by its text and must no longer be shown once the upload
        // stops.
        assertFalse(find(upload.getWindow().getDecorView(), upload.getString(R.string.is_handling_ori)).isShown());
    }
}
