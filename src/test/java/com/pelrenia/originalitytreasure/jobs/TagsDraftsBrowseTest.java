/*
 * Drives the app's screens under Robolectric against the test server of ServerTestBase. The shared
 * steps (loginAs, share, save, confirm, follow, back, listed, fetch and the rest) come from
 * ServerTestBase or the static import of CreationsJobsTest. Each test is one long script in which
 * every assertion depends on the server and screen state left by the steps before it, so a step
 * can't be moved or dropped without changing the expected lists. The helpers here read the
 * pull-refresh list through its adapter. seed writes creations straight to the server over HTTP,
 * so browsing has data without going through the screens.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.Tag;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityDetailsAct;
import com.pelrenia.originalitytreasure.ui.main.originalities.SearchOriginalityAct;
import com.pelrenia.originalitytreasure.ui.tag.TagListAct;
import com.pelrenia.originalitytreasure.ui.testify.CreateTextOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.NoCertListAct;
import com.pelrenia.originalitytreasure.ui.testify.PhoneFileShareAct;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelrenia.originalitytreasure.jobs.CreationsJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drafts, tags, and browsing: paging, refresh, search, details, picture and video viewers. */
public class TagsDraftsBrowseTest extends ServerTestBase {

    /** The names (of drafts, tags) the list shows. */
    private static List<String> shown(Activity act) {
        // Walks the adapter items rather than the row views, so the order is the adapter's. An
        // item that is neither a draft cache nor a tag fails both instanceof checks and is left
        // out; a null header entry is one such item. An empty list gives an empty result.
        ListView list = (ListView) act.findViewById(R.id.lv_pull_refresh);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof OriginLocalCache) names.add(((OriginLocalCache) o).getTitle());
            if (o instanceof Tag) names.add(((Tag) o).getName());
        }
        return names;
    }

    /** Taps (or long-presses) the row that shows this text. */
    private static void tapRow(Activity act, String text, boolean longPress) {
        ListView list = (ListView) act.findViewById(R.id.lv_pull_refresh);
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            // Each row is built fresh with no convert view and searched for the text. The first
            // row that contains it is the one tapped, so two rows with the same text can't be told
            // apart.
            View row = list.getAdapter().getView(pos, null, list);
            if (find(row, text) == null) continue;
            // A long press calls the list's long-click listener directly, with the position as id,
            // so the list must have such a listener set.
            if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
            else list.performItemClick(row, pos, pos);
            settle(50);
            return;
        }
        // Reaching the end means no row showed the text, and the test fails here instead of
        // tapping nothing.
        throw new AssertionError("no row " + text);
    }

    private static OriginalityDetailsAct openDetails(MainAct main, String name) {
        // The click position is the creation's index in listed(main) plus 2, so the first creation
        // is clicked at list position 2; the offset assumes two rows ahead of the data. A name
        // that isn't listed gives index -1 and clicks position 1.
        int i = names(listed(main)).indexOf(name);
        ((ListView) main.findViewById(R.id.lv_pull_refresh)).performItemClick(null, i + 2, 0);
        return follow(main, OriginalityDetailsAct.class);
    }

    @Test
    public void draftsAreListedUploadedAndDeleted() throws Exception {
        // The first login gives the session that the share screen saves drafts under. Drafts a to
        // e are saved in that order.
        loginAs("ipr");
        for (String name : new String[]{"a", "b", "c", "d", "e"}) {
            PhoneFileShareAct act = share(deviceFile("Download/" + name + ".txt", "draft " + name));
            save(act, R.string.draft);
            confirm(null);
        }
        // A fresh home screen from a new login must count all five drafts.
        MainAct main = loginAs("ipr");
        TextView count = (TextView) main.findViewById(R.id.tv_stub_untestify_no);
        assertTrue(count.getText().toString().contains("5"));
        ((View) count.getParent()).performClick();
        NoCertListAct drafts = follow(main, NoCertListAct.class);
        // Drafts are listed newest first, so e, saved last, leads.
        assertEquals(Arrays.asList("e.txt", "d.txt", "c.txt", "b.txt", "a.txt"), shown(drafts));

        tapRow(drafts, "a.txt", false);
        // Tapping a row opens an action sheet, and a.txt is deleted from the drafts.
        pickSheetItem(drafts.getString(R.string.common_delete));
        // an upload before the storage settings are loaded fetches them first
        Constants.setOssInfo(null);
        tapRow(drafts, "b.txt", false);
        pickSheetItem(drafts.getString(R.string.no_cert_testify));
        confirm(null);
        // Once uploaded, b.txt is no longer a draft, so only e, d and c remain.
        assertEquals(Arrays.asList("e.txt", "d.txt", "c.txt"), shown(drafts));

        // several at once: tick one and delete it, then upload all that are left
        drafts.findViewById(R.id.widget_header_right_ll).performClick();
        tapRow(drafts, "c.txt", false);
        drafts.findViewById(R.id.btn_no_cert_delete).performClick();
        drafts.findViewById(R.id.widget_header_right_ll).performClick();
        drafts.findViewById(R.id.btn_cert).performClick();
        confirm(null);
        // With a and c deleted and b, d and e uploaded, no drafts are left and the list shows its
        // no-data state.
        assertEquals(DefaultView.Status.nodata, ((DefaultView) drafts.findViewById(R.id.default_view)).getStatus());

        drafts.finish();
        back(main, drafts);
        // The home list now holds the three uploaded drafts as creations: d and e from the batch,
        // ahead of b, which was uploaded earlier.
        assertEquals(Arrays.asList("d.txt", "e.txt", "b.txt"), names(listed(main)));
        // Fetching the stored location gives back the draft's text, so the upload carried the
        // file's content.
        assertEquals("draft d", fetch(listed(main).get(0).getLocation()));

        // a shared .3gp is a video draft, and it plays its draft copy
        PhoneFileShareAct share = share(deviceFile("Movies/clip.3gp", "3GP video bytes"));
        save(share, R.string.draft);
        confirm(null);
        main = loginAs("ipr");
        ((View) main.findViewById(R.id.tv_stub_untestify_no).getParent()).performClick();
        NoCertListAct videos = follow(main, NoCertListAct.class);
        ListView list = (ListView) videos.findViewById(R.id.lv_pull_refresh);
        // The clip is now the only draft. It sits at adapter position 1, after the list's leading
        // row, and its type code is "4", the code that seed gives the .mp4 clip.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("4", ((OriginLocalCache) list.getAdapter().getItem(1)).getType());
        row.findViewById(R.id.iv_originality_item_thumb).performClick();
        VideoPlayerAct player = follow(videos, VideoPlayerAct.class);
        assertEquals("3GP video bytes", fetch("file://" + shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath()));
    }

    @Test
    public void tagsAreAddedPickedRenamedDeletedAndChanged() throws Exception {
        // The inventor starts a text creation and opens the tag list from its label icon; taps
        // there pick tags for the creation.
        MainAct main = loginAs("inventor");
        CreateTextOriginalityAct text = openText(main);
        text.findViewById(R.id.iv_select_label_text).performClick();
        TagListAct tags = follow(text, TagListAct.class);
        tags.findViewById(R.id.ly_add_data).performClick();
        // An empty name is refused with the hint toast and adds no tag.
        confirm("");
        assertEquals(tags.getString(R.string.hint_input_label_name), ShadowToast.getTextOfLatestToast());
        for (String name : new String[]{"draft", "idea", "music"}) {
            tags.findViewById(R.id.ly_add_data).performClick();
            confirm(name);
        }
        // Tags are listed newest first, so music, added last, leads.
        assertEquals(Arrays.asList("music", "idea", "draft"), shown(tags));
        // new tags come picked: "idea" is taken off again, "draft" deleted
        tapRow(tags, "idea", false);
        // A long press offers deletion, and confirm(null) accepts it.
        tapRow(tags, "draft", true);
        confirm(null);
        assertEquals(Arrays.asList("music", "idea"), shown(tags));
        // The header's right button keeps the picks before going back to the text screen.
        tags.findViewById(R.id.widget_header_right_ll).performClick();
        back(text, tags);
        typeText(text, "Song", "la la la");
        // The text is saved as testified rather than as a draft, so it appears on the home list at
        // once.
        save(text, R.string.testify);
        confirm(null);
        back(main, text);
        assertEquals("music", listed(main).get(0).getTags().get(0).getName());
        // Exactly one tag reached the creation.
        assertEquals(1, listed(main).get(0).getTags().size());

        // the tag list's own (edit) mode, from the mine tab, renames a tag
        main.findViewById(R.id.widget_bottom_tabs_mine).performClick();
        settle(50);
        tapPair(main, R.id.mine_tags);
        TagListAct edit = follow(main, TagListAct.class);
        settle(300);
        // Opened from the mine tab, a tap brings up the rename dialog. The renamed tag keeps its
        // place ahead of idea.
        tapRow(edit, "music", false);
        confirm("songs");
        assertEquals(Arrays.asList("songs", "idea"), shown(edit));

        // the details screen changes the creation's tags
        main.findViewById(R.id.widget_bottom_tabs_originalities).performClick();
        settle(50);
        OriginalityDetailsAct details = openDetails(main, "Song");
        details.findViewById(R.id.widget_header_right_iv).performClick();
        pickSheetItem(details.getString(R.string.set_tag));
        tags = follow(details, TagListAct.class);
        // Tapping idea picks it in addition to the creation's current tag, so the creation ends
        // with two tags.
        tapRow(tags, "idea", false);
        tags.findViewById(R.id.widget_header_right_ll).performClick();
        settle(300);
        back(details, tags);
        details.finish();
        back(main, details);
        assertEquals(2, listed(main).get(0).getTags().size());
        // The first tag now reads songs, so the rename made on the mine tab also shows on the
        // creation.
        assertEquals("songs", listed(main).get(0).getTags().get(0).getName());
    }

    /** A creation of user ipr made on the server directly, its file put in the OSS store. */
    private void seed(String name, String type, String key, String content) throws Exception {
        // With a key, the file is PUT first at /oss/cyb/<key>, so the creation's location can be
        // fetched later. A null key seeds a creation with no file, as the notes are.
        if (key != null) {
            HttpURLConnection put = (HttpURLConnection) new URL(server.baseUrl() + "/oss/cyb/" + key).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            put.getOutputStream().write(content.getBytes("UTF-8"));
            // Any status other than 200 fails the test at once, before any screen is checked.
            assertEquals(200, put.getResponseCode());
        }
        // A plain GET carries every field in the query. The name is URL-encoded so that spaces
        // survive, size is always 0.01, and location is added only when there is a key.
        HttpURLConnection add = (HttpURLConnection) new URL(server.baseUrl() + "/business/company/app/v1/creation/addCreation.do?size=0.01&type="
                + type + "&name=" + URLEncoder.encode(name, "UTF-8") + (key == null ? "" : "&location=" + key)).openConnection();
        // The userId header names the owner. The value 2 matches the android/2/ keys of the seeded
        // files, and these creations show in ipr's lists.
        add.setRequestProperty("userId", "2");
        assertEquals(200, add.getResponseCode());
    }

    @Test
    public void browsePageRefreshSearchViewRenameAndDelete() throws Exception {
        // Eleven text notes and then a picture make 12 creations, with sunset the newest.
        for (int i = 1; i <= 11; i++) seed("note " + i, "6", null, null);
        seed("sunset", "2", "android/2/sunset.png", "PNG picture bytes");
        MainAct main = loginAs("ipr");
        // The first page holds 10 creations, newest first.
        assertEquals(10, listed(main).size());
        assertEquals("sunset", listed(main).get(0).getName());
        // scrolled to the end, the list asks for the next page
        PullRefreshListView list = (PullRefreshListView) main.findViewById(R.id.lv_pull_refresh);
        // A visible count equal to the total, starting at position 0, puts the last row in view,
        // and that asks for the next page.
        list.onScroll(list, 0, list.getCount(), list.getCount());
        settle(300);
        // The second page brings the remaining 2, so note 1, the oldest, ends at index 11.
        assertEquals(12, listed(main).size());
        assertEquals("note 1", listed(main).get(11).getName());
        seed("clip", "4", "android/2/clip.mp4", "MP4 video bytes");
        list.triggerRefresh(true);
        settle(300);
        // A refresh reloads only the first page: the list is back to 10 rows, with the clip,
        // seeded last, on top.
        assertEquals(10, listed(main).size());
        assertEquals("clip", listed(main).get(0).getName());

        main.findViewById(R.id.widget_header_right_ll).performClick();
        SearchOriginalityAct search = follow(main, SearchOriginalityAct.class);
        search.findViewById(R.id.tv_ori_search).performClick();
        assertEquals(search.getString(R.string.search_hint_input), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_key_ori_search)).setText("note 1");
        search.findViewById(R.id.tv_ori_search).performClick();
        settle(300);
        // The key matches names that contain it, newest first: note 11, note 10 and note 1, and no
        // other note.
        assertEquals(Arrays.asList("note 11", "note 10", "note 1"), names(listed(search)));

        // the picture and the video come back from the OSS store
        OriginalityDetailsAct details = openDetails(main, "sunset");
        details.findViewById(R.id.iv_originality_display_image).performClick();
        // The picture viewer's intent is read instead of followed, so its data extra can be
        // checked against the location.
        Intent show = shadowOf(details).getNextStartedActivity();
        assertEquals(PictureShowAct.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getStringExtra("data").contains(listed(main).get(1).getLocation()));
        assertEquals("PNG picture bytes", fetch(listed(main).get(1).getLocation()));
        // The viewer is then built from that intent and must start without throwing.
        Robolectric.buildActivity(PictureShowAct.class, show).setup();
        details = openDetails(main, "clip");
        details.findViewById(R.id.iv_originality_display_video_thumbnail).performClick();
        VideoPlayerAct player = follow(details, VideoPlayerAct.class);
        settle(300);
        // Unlike the draft video's path, this path is fetched as given.
        assertEquals("MP4 video bytes", fetch(shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath()));

        // rename (an empty name is refused), then delete
        details = openDetails(main, "note 5");
        details.findViewById(R.id.widget_header_right_iv).performClick();
        pickSheetItem(details.getString(R.string.rename));
        confirm("");
        // The empty name is refused with the hint toast, so the menu is opened again for the real
        // rename.
        assertEquals(details.getString(R.string.hint_rename), ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.widget_header_right_iv).performClick();
        pickSheetItem(details.getString(R.string.rename));
        confirm("note five");
        // The details title updates in place with the new name.
        assertEquals("note five", ((TextView) details.findViewById(R.id.widget_originality_display_title)).getText().toString());
        details.findViewById(R.id.widget_header_right_iv).performClick();
        pickSheetItem(details.getString(R.string.common_delete));
        // Deletion asks for confirmation through a second sheet item.
        pickSheetItem(details.getString(R.string.common_confirm));
        settle(300);
        back(main, details);
        assertFalse(names(listed(main)).contains("note five"));
        // The page refills to 10 after the delete: clip, sunset, notes 11 to 6, note 4 and note 3.
        // That puts note 3 at index 9.
        assertEquals("note 3", listed(main).get(9).getName());
    }
}
