/*
 * Tests VideoUtils' file helpers on a temporary folder: getFiles must return the absolute paths of
 * matching files only, and deleteFolder must remove a nested tree.
 */
package melvinex.reversevideo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void getFilesListsMatchingFilesOnly() throws Exception {
        File match = folder.newFile("video1.mp4");
        folder.newFile("audio.aac");
        folder.newFolder("videos");

        // The singleton list means exactly one result. video1.mp4 matches, while audio.aac and the
        // folder "videos" are left out, even though the folder's name also contains "video".
        assertEquals(Collections.singletonList(match.getAbsolutePath()), VideoUtils.getFiles(folder.getRoot(), "video"));
        // A directory that doesn't exist yields an empty list rather than an exception.
        assertTrue(VideoUtils.getFiles(new File(folder.getRoot(), "missing"), "video").isEmpty());
    }

    @Test
    public void deleteFolderRemovesAWholeTree() throws Exception {
        File top = folder.newFolder("top");
        new File(top, "inner").mkdirs();
        new File(top, "inner/img1.jpg").createNewFile();
        new File(top, "audio.aac").createNewFile();

        // Here top holds both a file and a non-empty subfolder, so the whole tree must be removed.
        VideoUtils.deleteFolder(top);

        assertFalse(top.exists());
    }
}
