/*
 * Runs the picture, audio and video creation flows from the main screen's testify bar through
 * upload to the refreshed originalities list. The device side is simulated: a content provider
 * under the MediaStore authority serves gallery and video rows from two static lists, JPEGs are
 * written to disk where the app reads them, and Robolectric shadows supply media-player info and
 * video frames. Screens are opened with open(), which records the intent each one was started
 * with. Later, returned() uses that intent to hand a finished screen's result back to its caller.
 * Background work is awaited with waitFor and settle before dialogs, toasts and list adapters are
 * read.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.model.OriginalityItem;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.album.AlbumActivity;
import com.pelrenia.originalitytreasure.ui.album.GalleryActivity;
import com.pelrenia.originalitytreasure.ui.localvideo.LocalVideoListAct;
import com.pelrenia.originalitytreasure.ui.tag.TagListAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.ui.testify.CreateAudioOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreatePictureOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreateVideoOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.NoCertListAct;
import com.qd.videorecorder.FFmpegRecorderActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picture, audio and video originalities from the originalities tab's testify bar, up to
 * the upload and the list. Camera, gallery rows, microphone and video frames are given as a device
 * would give them (MediaStore rows in a provider, a JPEG at the camera's output, a frame for the
 * thumbnail); the recorder screens are the stand-ins.
 */
public class MediaCreationsTest extends ServerTestBase {

    /** The MediaStore as the gallery and the local video list read it: rows of files on the device. */
    public static class MediaRows extends ContentProvider {
        /**
         * Each row is an Object array in the column order of the app's query projection; the lists
         * are static, shared by all tests, and cleared in device().
         */
        static final List<Object[]> images = new ArrayList<>();
        static final List<Object[]> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes its columns from the projection, so every row must have exactly
            // that many values in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any URI whose path contains "video" gets the video rows, and every other query gets
            // the image rows; selection, arguments and sort order are ignored.
            for (Object[] row : uri.getPath().contains("video") ? videos : images) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // No writes are kept: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The camera folder under external storage, where the album tests write their pictures.
     */
    private File dcim;

    @Before
    public void device() throws Exception {
        // Storage is reported as mounted, so the app sees external storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaRows.images.clear();
        MediaRows.videos.clear();
        // Registering under MediaStore.AUTHORITY sends the app's media-store queries to MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dcim.mkdirs();
    }

    /**
     * A static counter that is never reset, so every JPEG written in the run is one pixel wider
     * than the one before.
     */
    private static int shot;

    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The first call writes a 40 by 30 picture, the next 41 by 30, and so on, each as a
        // quality-80 JPEG, so no two pictures are the same.
        Bitmap.createBitmap(40 + shot++, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return file;
    }

    private static View find(View root, String text) {
        // A depth-first search that returns the first TextView whose text equals the string
        // exactly, or null if none does.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps an item of the action sheet on screen. */
    private static void sheet(Activity act, int textId) {
        // The action sheet is taken as the latest dialog, and the item is found by its visible
        // text, not by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View item = find(dialog.getWindow().getDecorView(), act.getString(textId));
        assertNotNull(act.getString(textId), item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Header "save", then "testify" in the save menu; waits for the upload's success dialog and confirms it. */
    private static void saveAndTestify(Activity act) {
        act.findViewById(R.id.widget_header_right_ll).performClick();
        sheet(act, R.string.testify);
        // The upload finishes off the main thread, so the test polls until an alert dialog is
        // showing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
                return done != null && done.isShowing();
            }
        });
        // Confirming the success dialog is what finishes the screen with RESULT_OK, which the two
        // assertions check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    private static void testifyBar(MainAct main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The originalities list after the tab's refresh: the items of type "type". */
    private static List<OriginalityItem> listed(MainAct main, String type) {
        // Half a second lets the tab's refresh load from the server before the adapter is read.
        settle(500);
        ListAdapter adapter = ((ListView) main.findViewById(R.id.lv_pull_refresh)).getAdapter();
        List<OriginalityItem> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Header rows and other objects are skipped; the tests use the type codes "2" for
            // pictures, "3" for audio and "4" for video.
            if (item instanceof OriginalityItem && type.equals(((OriginalityItem) item).getType())) {
                items.add((OriginalityItem) item);
            }
        }
        return items;
    }

    /** The intent each screen was started with, as the starter sent it (screens may change their own). */
    private final Map<Activity, Intent> startedWith = new HashMap<>();

    /** As follow(), but the screen gets a copy of the intent. */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The screen gets a copy, so changes it makes to its own intent don't reach the original
        // kept for returned().
        T next = Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
        // Keyed by screen instance; only screens opened here have an entry for returned() to use.
        startedWith.put(next, intent);
        settle(300);
        return next;
    }

    /** The finished screen's result handed back to the screen that started it. */
    private void returned(Activity finished, Activity caller) {
        // Sends the finished screen's result code and data to the caller, together with the intent
        // the caller started it with, so the caller can match the result to its request.
        shadowOf(caller).receiveResult(startedWith.get(finished),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The thumbnail of the list row showing this item. */
    private static View thumbOf(MainAct main, OriginalityItem item) {
        ListView list = (ListView) main.findViewById(R.id.lv_pull_refresh);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity, so the item must be the very object this adapter holds, as
            // listed() returns.
            if (list.getAdapter().getItem(i) == item) {
                // Builds a fresh row view for that position, so the thumbnail reflects the
                // adapter's current state.
                return list.getAdapter().getView(i, null, list).findViewById(R.id.iv_originality_item_thumb);
            }
        }
        throw new AssertionError(item.getName() + " not listed");
    }

    private static String names(List<OriginalityItem> items) {
        List<String> names = new ArrayList<>();
        for (OriginalityItem item : items) {
            names.add(item.getName());
        }
        // Gives, for example, "[Evening idea, Morning idea]", which the tests compare as a string.
        return names.toString();
    }

    private static View cell(GridView grid, int position) {
        // A cell not laid out yet is built from the adapter instead; that view is not attached to
        // the grid.
        View cell = grid.getChildAt(position);
        return cell != null ? cell : grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void picturesFromTheAlbumAreUploadedAndListed() throws Exception {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            // Each image row holds the written file's path, its name and the folder "Camera",
            // matching the album query's three columns.
            MediaRows.images.add(new Object[]{jpeg(new File(dcim, name)).getPath(), name, "Camera"});
        }
        MainAct main = loginAs("inventor");
        testifyBar(main, R.id.stub_testify_bar_image);
        sheet(main, R.string.tensity_select_from_album);
        AlbumActivity album = open(main, AlbumActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.myGrid);
        assertEquals(3, grid.getAdapter().getCount());
        // Selects the first and third pictures; the preview then shows "1/2", the first of the two
        // chosen.
        cell(grid, 0).findViewById(R.id.album_grid_toggle).performClick();
        cell(grid, 2).findViewById(R.id.album_grid_toggle).performClick();

        album.findViewById(R.id.preview).performClick();
        GalleryActivity gallery = follow(album, GalleryActivity.class);
        assertTrue(find(gallery.getWindow().getDecorView(), "1/2") != null);
        // The gallery is closed without a result.
        gallery.finish();

        album.findViewById(R.id.ok_button).performClick();
        CreatePictureOriginalityAct create = open(album, CreatePictureOriginalityAct.class);
        GridView pictures = (GridView) create.findViewById(R.id.gv_picture_tesify);
        assertEquals(3, pictures.getAdapter().getCount()); // two pictures and the add cell
        ((EditText) create.findViewById(R.id.et_name_tesify_picture)).setText("Album pair");
        create.findViewById(R.id.iv_select_label_picture).performClick();
        TagListAct tags = open(create, TagListAct.class);
        // Adds a tag through the input dialog; the tag list's header button then returns it to the
        // creation screen.
        tags.findViewById(R.id.ly_add_data).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("Holiday");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(300);
        tags.findViewById(R.id.widget_header_right_ll).performClick();
        returned(tags, create);
        assertNotNull(find(create.findViewById(R.id.ly_container_label_picture), "Holiday"));
        saveAndTestify(create);
        // The creation screen's OK result finishes the album too, and the album then passes its
        // result on to the main screen.
        returned(create, album);
        assertTrue(album.isFinishing());
        returned(album, main);
        // The two selected pictures come back as two listed items, and the first carries the new
        // tag.
        List<OriginalityItem> listed = listed(main, "2");
        assertEquals(2, listed.size());
        assertEquals("Holiday", listed.get(0).getTags().get(0).getName());
    }

    /** Answers the camera the screen just started: the photo is written where it asked. */
    private static Intent photographed(Activity from) throws Exception {
        // The capture intent names its output file as a URI, and a JPEG is written at that path so
        // the photo exists when the result comes back.
        Intent capture = shadowOf(from).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        return capture;
    }

    @Test
    public void cameraPhotosNeedAPictureThenUploadUnderTheirOwnNames() throws Exception {
        final MainAct main = loginAs("ipr");
        testifyBar(main, R.id.stub_testify_bar_image);
        sheet(main, R.string.tensity_take_photo);
        // RESULT_OK with no data: the app knows the photo only by the output path it chose.
        shadowOf(main).receiveResult(photographed(main), Activity.RESULT_OK, null);
        // Processing the photo is awaited until the main screen has started its next screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        CreatePictureOriginalityAct create = open(main, CreatePictureOriginalityAct.class);
        final GridView pictures = (GridView) create.findViewById(R.id.gv_picture_tesify);
        // One photo plus the add cell.
        assertEquals(2, pictures.getAdapter().getCount());

        // the one photo taken away, the screen asks for one
        cell(pictures, 0).findViewById(R.id.iv_grid_delete).performClick();
        create.findViewById(R.id.widget_header_right_ll).performClick();
        sheet(create, R.string.testify);
        assertEquals(create.getString(R.string.tensity_hint_upload_pic), ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 2; i++) {
            // After the delete only the add cell is left; tapping it at position 0 and then at 1
            // brings back the sheet, and each returned photo grows the grid to 2 and then 3 cells.
            pictures.performItemClick(cell(pictures, i), i, i);
            sheet(create, R.string.tensity_take_photo);
            shadowOf(create).receiveResult(photographed(create), Activity.RESULT_OK, null);
            final int count = i + 2;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return pictures.getAdapter().getCount() == count;
                }
            });
        }
        assertNull(shadowOf(create).getNextStartedActivity()); // the photos came back to this screen
        saveAndTestify(create);
        returned(create, main);
        // no work name given: each picture goes up under its own
        List<OriginalityItem> listed = listed(main, "2");
        assertEquals(2, listed.size());
        // Both names must be non-empty and different.
        assertTrue(!listed.get(0).getName().isEmpty() && !listed.get(0).getName().equals(listed.get(1).getName()));
    }

    /** The recording dialog the screen shows: records for the given seconds, then "complete". */
    private static void record(long seconds) {
        Dialog recording = ShadowDialog.getLatestDialog();
        assertTrue(recording.isShowing());
        // Advancing the main looper by the given seconds lets the recorder's timer run that long
        // before complete is tapped.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        recording.findViewById(R.id.tv_receipt_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void recordAndUploadAudio(MainAct main, String name) {
        testifyBar(main, R.id.stub_testify_bar_audio);
        CreateAudioOriginalityAct create = open(main, CreateAudioOriginalityAct.class);
        // Three seconds is long enough for the recording to be kept.
        record(3);
        ((EditText) create.findViewById(R.id.et_name_tesify_audio)).setText(name);
        saveAndTestify(create);
        returned(create, main);
    }

    @Test
    public void audioIsRecordedPlayedAndUploaded() {
        MainAct main = loginAs("inventor");
        testifyBar(main, R.id.stub_testify_bar_audio);
        CreateAudioOriginalityAct create = open(main, CreateAudioOriginalityAct.class);
        // under two seconds is thrown away, and without a recording there is nothing to save
        record(1);
        assertEquals(create.getString(R.string.tensity_hint_time_short), ShadowToast.getTextOfLatestToast());
        // After the short recording is thrown away, the start control shows again.
        assertTrue(showing(create, R.id.rl_widget_recorder_start));
        create.findViewById(R.id.widget_header_right_ll).performClick();
        assertEquals(create.getString(R.string.tensity_no_record_doc), ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.rl_widget_recorder_start).performClick();
        // A four-second recording is kept, and the screen switches to the play control.
        record(4);
        assertTrue(showing(create, R.id.rl_widget_recorder_play));
        TextView time = (TextView) create.findViewById(R.id.tv_widget_recorder_time);
        String length = time.getText().toString();
        // The player is told the temporary recording lasts 1000 ms, so the 1.5 s of settling and
        // the 2 s of looper time below run playback past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.Directorys.TEMP + "voicetmp.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Clears earlier toasts, so the check below sees only toasts from playback.
        ShadowToast.reset();
        create.findViewById(R.id.iv_widget_recorder_play_control).performClick();
        settle(1500);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle(300);
        // Playback ended without an error toast, and the time label shows the recorded length
        // again.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(length, time.getText().toString());

        ((EditText) create.findViewById(R.id.et_name_tesify_audio)).setText("Morning idea");
        saveAndTestify(create);
        returned(create, main);
        recordAndUploadAudio(main, "Evening idea");
        List<OriginalityItem> audio = listed(main, "3");
        // The list shows the newest item first.
        assertEquals("[Evening idea, Morning idea]", names(audio));

        // played from the list: its icon shows it playing until tapped again
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Util.getLocalUrl(audio.get(1).getMd5())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The item's audio is registered at its local URL from the md5 with a 60 s length, so it
        // is still playing at the check; a second tap stops it and the plain icon returns.
        thumbOf(main, audio.get(1)).performClick();
        settle(1500);
        assertEquals(R.mipmap.icon_document_audio_playing,
                shadowOf(((ImageView) thumbOf(main, audio.get(1))).getDrawable()).getCreatedFromResId());
        thumbOf(main, audio.get(1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.icon_document_audio,
                shadowOf(((ImageView) thumbOf(main, audio.get(1))).getDrawable()).getCreatedFromResId());
    }

    /** A frame for the thumbnail, as the device's decoder would give it. */
    private static void frameOf(String videoPath) {
        DataSource source = DataSource.toDataSource(videoPath);
        // A 32 by 24 frame at time 0, with matching width and height metadata and a duration of 0,
        // from which the creation screen builds its thumbnail.
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
    }

    @Test
    public void videosRecordedAndPickedAreUploadedAndListed() throws Exception {
        MainAct main = loginAs("ipr");
        testifyBar(main, R.id.stub_testify_bar_video);
        sheet(main, R.string.tensity_video);
        FFmpegRecorderActivity recorder = open(main, FFmpegRecorderActivity.class);
        // The recorder screen has already set its result by the time open() returns, and its path
        // extra names the file a frame is registered for before the result is handed back.
        String recorded = shadowOf(recorder).getResultIntent().getStringExtra("path");
        frameOf(recorded);
        returned(recorder, main);
        CreateVideoOriginalityAct create = open(main, CreateVideoOriginalityAct.class);
        ImageView thumbnail = (ImageView) create.findViewById(R.id.iv_thumb_video);
        assertTrue(thumbnail.isShown());
        // The thumbnail is a bitmap drawable built from the registered frame.
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        create.findViewById(R.id.iv_thumb_video).performClick();
        VideoPlayerAct player = follow(create, VideoPlayerAct.class);
        // The player is started with the recording's local file path.
        assertEquals(recorded, player.getIntent().getStringExtra("localUrl"));
        player.finish();
        ((EditText) create.findViewById(R.id.et_name_tensify_video)).setText("Recorded clip");
        saveAndTestify(create);
        returned(create, main);

        File picked = new File(Environment.getExternalStorageDirectory(), "Movies/picked.mp4");
        picked.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picked);
        out.write(new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        out.close();
        // The row's values follow the column order of the local video list's query; the path is
        // the file just written.
        MediaRows.videos.add(new Object[]{7, "Movies", picked.getPath()});
        frameOf(picked.getPath());
        testifyBar(main, R.id.stub_testify_bar_video);
        sheet(main, R.string.tensity_video_local);
        LocalVideoListAct list = open(main, LocalVideoListAct.class);
        GridView grid = (GridView) list.findViewById(R.id.gv_video_local);
        // Picking the first video opens a creation screen started from the list, so its result
        // goes back to the list and then to main.
        grid.performItemClick(cell(grid, 0), 0, 0);
        create = open(list, CreateVideoOriginalityAct.class);
        // the video taken away, the screen asks for one
        create.findViewById(R.id.iv_video_delete).performClick();
        create.findViewById(R.id.widget_header_right_ll).performClick();
        sheet(create, R.string.testify);
        assertEquals(create.getString(R.string.tensity_hint_no_video), ShadowToast.getTextOfLatestToast());
        // and recorded instead
        create.findViewById(R.id.rl_record_video).performClick();
        sheet(create, R.string.tensity_video);
        recorder = open(create, FFmpegRecorderActivity.class);
        // A frame is registered for the re-recorded file before the result reaches the creation
        // screen.
        frameOf(shadowOf(recorder).getResultIntent().getStringExtra("path"));
        returned(recorder, create);
        assertTrue(showing(create, R.id.iv_thumb_video));
        ((EditText) create.findViewById(R.id.et_name_tensify_video)).setText("Second clip");
        saveAndTestify(create);
        returned(create, list);
        returned(list, main);
        // Newest first again, and the picked video was deleted before upload, so only the two
        // recorded clips are listed.
        assertEquals("[Second clip, Recorded clip]", names(listed(main, "4")));
    }

    @Test
    public void aPictureTheServerRefusesIsKeptAmongTheUncertified() throws Exception {
        MediaRows.images.add(new Object[]{jpeg(new File(dcim, "d.jpg")).getPath(), "d.jpg", "Camera"});
        // the space check rounds to 0.00 MB and passes; the creation itself is over the quota
        new URL(server.baseUrl() + "/admin/setSpaceQuota?userName=inventor&quotaMB=0").openStream().close();
        MainAct main = loginAs("inventor");
        testifyBar(main, R.id.stub_testify_bar_image);
        sheet(main, R.string.tensity_select_from_album);
        AlbumActivity album = open(main, AlbumActivity.class);
        cell((GridView) album.findViewById(R.id.myGrid), 0).findViewById(R.id.album_grid_toggle).performClick();
        album.findViewById(R.id.ok_button).performClick();
        CreatePictureOriginalityAct create = open(album, CreatePictureOriginalityAct.class);
        create.findViewById(R.id.widget_header_right_ll).performClick();
        sheet(create, R.string.testify);
        // The refused upload is reported by a toast instead of a dialog, so the test polls for any
        // toast.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(create.getString(R.string.no_cert_save_failure), ShadowToast.getTextOfLatestToast());
        // After the failure the creation screen starts the uncertified list.
        NoCertListAct kept = open(create, NoCertListAct.class);
        ListView rows = (ListView) kept.findViewById(R.id.lv_pull_refresh);
        // Exactly one row is left once header and footer views are subtracted.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // Nothing of type "2" reaches the main list.
        assertTrue(listed(main, "2").isEmpty());
    }
}
