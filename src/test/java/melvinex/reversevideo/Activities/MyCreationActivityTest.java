/*
 * Robolectric tests for the creations screen. Each test points VideoUtils.rootPath at a fresh
 * temporary folder, so the screen lists only files the test makes in its app folder. Helpers open
 * the screen, wait until the list has a click listener, then bind every adapter row to read its
 * title, duration and buttons. The tests cover the listing filter, the empty text, confirmed
 * deletion, sharing through a shadowed media scanner, playing a row, back navigation, and the
 * banner with and without a network.
 */
package melvinex.reversevideo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import melvinex.reversevideo.R;
import melvinex.reversevideo.utils.VideoUtils;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private File appFolder;

    @Before
    public void setUp() {
        // rootPath is a static that the screen under test reads, and other tests set it too, so it
        // is reset here before each screen opens.
        VideoUtils.rootPath = root.getRoot().getAbsolutePath();
        appFolder = new File(root.getRoot(), VideoUtils.appFolder);
        appFolder.mkdirs();
    }

    private File creation(String name) throws Exception {
        File file = new File(appFolder, name);
        file.createNewFile();
        return file;
    }

    private MyCreationActivity open() throws Exception {
        final MyCreationActivity activity = Robolectric.setupActivity(MyCreationActivity.class);
        // Waits until the list has an item click listener, which the tests take as the sign that
        // the rows are loaded.
        Wait.until(() -> list(activity).getOnItemClickListener() != null);
        return activity;
    }

    private static ListView list(MyCreationActivity activity) {
        return activity.findViewById(R.id.lstList);
    }

    /** The bound rows by title. */
    private static Map<String, View> rows(MyCreationActivity activity) {
        Map<String, View> rows = new HashMap<>();
        ListView list = list(activity);
        // Rows are built with no view to recycle, and a null adapter yields an empty map; titles
        // are the keys, so a duplicate title would keep only the last row.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.txtTitle)).getText().toString(), row);
        }
        return rows;
    }

    private static boolean noVideoShown(MyCreationActivity activity) {
        return activity.findViewById(R.id.novideotext).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheVideoFilesWithNameAndDuration() throws Exception {
        File known = creation("video1.mp4");
        creation("video2.mp4");
        creation("other.txt");
        new File(appFolder, VideoUtils.imageFolder).mkdirs();
        // Only video1.mp4 gets a duration, 75000 ms, which must show as 01:15; video2.mp4 has none
        // and must show unknown.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(known.getAbsolutePath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");

        Map<String, View> rows = rows(open());

        // Two rows: the text file and the images folder are left out of the listing.
        assertEquals(2, rows.size());
        assertEquals("01:15", ((TextView) rows.get("video1.mp4").findViewById(R.id.txtDuration)).getText().toString());
        assertEquals("unknown", ((TextView) rows.get("video2.mp4").findViewById(R.id.txtDuration)).getText().toString());
    }

    @Test
    public void anEmptyFolderShowsTheNoVideoText() throws Exception {
        assertTrue(noVideoShown(open()));
    }

    @Test
    public void deleteAsksFirstAndTheLastDeletionShowsTheNoVideoText() throws Exception {
        File first = creation("video1.mp4");
        File second = creation("video2.mp4");
        MyCreationActivity activity = open();

        rows(activity).get("video1.mp4").findViewById(R.id.imgDelete).performClick();
        // Declining must leave both file and row; each later positive answer deletes one file, and
        // only removing the last row brings back the no-video text.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        assertEquals(2, list(activity).getAdapter().getCount());

        rows(activity).get("video1.mp4").findViewById(R.id.imgDelete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(1, list(activity).getAdapter().getCount());
        assertFalse(noVideoShown(activity));

        rows(activity).get("video2.mp4").findViewById(R.id.imgDelete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertTrue(noVideoShown(activity));
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs work posted by the click, so the list and text are updated
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers a scan the way the device's media scanner does, with the file's content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        /**
         * Content Uri the shadow reports; the share intent must carry this rather than a file Uri.
         */
        static final Uri CONTENT = Uri.parse("content://media/external/video/media/7");

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Calls back synchronously with the first path, so the chooser is started within the
            // click.
            callback.onScanCompleted(paths[0], CONTENT);
        }
    }

    @Test
    @Config(shadows = AnsweringScanner.class)
    public void shareSendsTheScannedStreamThroughAChooser() throws Exception {
        creation("video1.mp4");
        MyCreationActivity activity = open();

        rows(activity).get("video1.mp4").findViewById(R.id.imgShare).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, whose stream extra must be the
        // scanner's Uri.
        assertEquals("Share Video", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(AnsweringScanner.CONTENT, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tappingARowPlaysTheFile() throws Exception {
        File file = creation("video1.mp4");
        MyCreationActivity activity = open();

        // Position 0 is the only row, video1.mp4.
        list(activity).performItemClick(rows(activity).get("video1.mp4"), 0, 0);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void backArrowAndBackOpenTheStartScreen() throws Exception {
        MyCreationActivity arrow = open();
        arrow.findViewById(R.id.imgback).performClick();
        // Both the arrow and back start the start screen and finish this one.
        assertEquals(MainActivity.class.getName(), shadowOf(arrow).getNextStartedActivity().getComponent().getClassName());
        assertTrue(arrow.isFinishing());

        MyCreationActivity back = open();
        back.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
    }

    @Test
    public void bannerIsAddedWithANetworkAndHiddenWithout() throws Exception {
        RelativeLayout online = (RelativeLayout) open().findViewById(R.id.adView);
        assertTrue(online.getChildAt(0) instanceof AdView);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the second screen must hide the banner container and add no
        // ad view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RelativeLayout offline = (RelativeLayout) open().findViewById(R.id.adView);
        assertEquals(View.INVISIBLE, offline.getVisibility());
        assertEquals(0, offline.getChildCount());
    }
}
