package melvinex.reversevideo.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import melvinex.reversevideo.Activities.ReverseVideoActivity;

/**
 * State shared by the screens (the picked video) and the app's folders on external storage.
 */
public class VideoUtils {
    /**
     * Set by the video list and read by the reverse screen; null means no video is picked.
     */
    public static String selectedVideoPath;
    public static String selectedVideoName;
    /**
     * Read when the class loads. Tests reassign it to a temporary folder before any screen uses
     * it.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String appFolder = "ReverseVideo";
    public static String imageFolder = "images";
    public static String audioFolder = "audio";

    /**
     * Milliseconds to "mm:ss", the very text of the trim labels, which the preview compares it with.
     */
    public static String formatDuration(long ms) {
        // Example: 75000 ms gives "01:15". The cast keeps values up to Integer.MAX_VALUE ms, about
        // 24 days.
        return ReverseVideoActivity.formatTime((int) ms, true);
    }

    /**
     * Children are deleted before their folder, because delete() does not remove a folder that
     * still has entries. For a plain file listFiles() is null, so the file itself is deleted.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file);
            }
        }
        folder.delete();
    }

    public static void createFolder(String name) {
        // mkdirs also creates missing parents. Its result is ignored, so a folder that already
        // exists is fine.
        new File(rootPath, name).mkdirs();
    }

    /**
     * Absolute paths of the files directly in dir whose names contain text; folders are left out.
     */
    public static ArrayList<String> getFiles(File dir, String text) {
        ArrayList<String> paths = new ArrayList<String>();
        // listFiles is null when dir is missing or not a folder, which gives an empty list. The
        // order is whatever the file system returns.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().contains(text)) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
