/*
 * Checks that the video list screen shows one row per media-store video, and that clicking a row
 * records that video's path and name in VideoUtils, starts ReverseVideoActivity and finishes the
 * list screen. A fake content provider, registered under the media store's authority, answers
 * queries from a static cursor. The test fills that cursor with two temporary files before it
 * builds the activity.
 */
package melvinex.reversevideo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import melvinex.reversevideo.R;
import melvinex.reversevideo.utils.VideoUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's media store, answering with the files a test made. */
    public static class Media extends ContentProvider {
        /**
         * The columns are DATA then DISPLAY_NAME, so each addRow array must list path then name.
         * The cursor is static, so the test can fill it without holding the provider instance.
         */
        static final MatrixCursor VIDEOS = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME});

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The provider ignores the projection, selection and sort order, so every query gets
            // this same cursor with its rows in the order they were added.
            return VIDEOS;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void tappingAVideoSelectsItAndOpensTheReverseScreen() throws Exception {
        File first = folder.newFile("first.mp4");
        File second = folder.newFile("second.mp4");
        Media.VIDEOS.addRow(new Object[]{first.getAbsolutePath(), first.getName()});
        Media.VIDEOS.addRow(new Object[]{second.getAbsolutePath(), second.getName()});
        // The provider is registered before setupActivity so that any media-store query the
        // activity makes while it is created reaches Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        VideoListActivity activity = Robolectric.setupActivity(VideoListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lstVideos);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 and id 1 select the second row, second.mp4, because the rows come back in the
        // order they were added.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals(second.getAbsolutePath(), VideoUtils.selectedVideoPath);
        assertEquals("second.mp4", VideoUtils.selectedVideoName);
        assertEquals(ReverseVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
