/*
 * Robolectric tests for the reverse screen. Each test opens it with a chosen path in VideoUtils,
 * then acts out the device's prepare step by giving a shadow MediaPlayer a duration and calling
 * the video view's prepared listener by hand. The tests then drive the trim bar with touch events,
 * the play button, the seek bar and the reverse button. They check labels, the play icon, the red
 * marker drawn on a canvas, and log entries counted as updater ticks. The reverse test runs the
 * real ffmpeg and ffprobe programs, so both must be on the path.
 */
package melvinex.reversevideo.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import melvinex.reversevideo.R;
import melvinex.reversevideo.utils.VideoUtils;
import melvinex.reversevideo.view.TrimVideoSeek;

@RunWith(RobolectricTestRunner.class)
public class ReverseVideoActivityTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private ActivityController<ReverseVideoActivity> controller;

    @Before
    public void setUp() {
        VideoUtils.rootPath = root.getRoot().getAbsolutePath();
        // Clearing the static selection keeps a video picked by one test from leaking into the
        // next.
        VideoUtils.selectedVideoPath = null;
    }

    /** Selects the video, opens the screen and prepares the player as the device would. */
    private ReverseVideoActivity open(String path, int durationMs) throws Exception {
        VideoUtils.selectedVideoPath = path;
        VideoUtils.selectedVideoName = new File(path).getName();
        controller = Robolectric.buildActivity(ReverseVideoActivity.class).setup();
        ReverseVideoActivity activity = controller.get();
        // Registers media info for the path, so the shadow player can be prepared and report
        // durationMs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // The view gets the same duration as the player, so either source gives the screen
        // durationMs.
        shadowOf(video(activity)).setDuration(durationMs);
        shadowOf(video(activity)).getOnPreparedListener().onPrepared(player);
        return activity;
    }

    private static VideoView video(ReverseVideoActivity activity) {
        return activity.findViewById(R.id.vvVideoView1);
    }

    private static String text(ReverseVideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertLabels(ReverseVideoActivity activity, String min, String max, String selected) {
        assertEquals(min, text(activity, R.id.tvminduration1));
        assertEquals(max, text(activity, R.id.tvmaxduration1));
        assertEquals(selected, text(activity, R.id.setduration));
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loadsTheSelectedVideoAndSpansItsDuration() throws Exception {
        ReverseVideoActivity activity = open("/videos/clip.mp4", 75000);

        CharSequence name = ((TextView) activity.findViewById(R.id.videoname)).getText();
        assertEquals("clip.mp4", name.toString());
        assertEquals(1, ((Spanned) name).getSpans(0, name.length(), UnderlineSpan.class).length);
        assertEquals("/videos/clip.mp4", shadowOf(video(activity)).getVideoPath());
        // 75000 ms shows as 01:15 for both the right label and the selected length, since the
        // range starts at 00:00.
        assertLabels(activity, "00:00", "01:15", "01:15");

        // With no selection, the screen must open with an empty name and no video path set.
        VideoUtils.selectedVideoPath = null;
        ReverseVideoActivity empty = Robolectric.setupActivity(ReverseVideoActivity.class);
        assertEquals("", text(empty, R.id.videoname));
        assertNull(shadowOf(video(empty)).getVideoPath());
    }

    private static void touch(TrimVideoSeek trim, int action, float x) {
        // Touches at mid height; only x matters to the trim bar.
        trim.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, trim.getHeight() / 2f, 0));
    }

    @Test
    public void draggingMovesTheNearerHandleWithinItsBounds() throws Exception {
        ReverseVideoActivity activity = open("/videos/clip.mp4", 90000);
        TrimVideoSeek trim = activity.findViewById(R.id.seek_bar_trim1);
        int width = trim.getWidth();
        assertTrue(width > 0);

        // On 90000 ms, a touch at half width is nearer the left handle (0) than the right (90000),
        // so left jumps to 45000: 00:45, with 00:45 selected.
        touch(trim, MotionEvent.ACTION_DOWN, width / 2f);
        assertLabels(activity, "00:45", "01:30", "00:45");
        touch(trim, MotionEvent.ACTION_MOVE, width);
        // Dragging left to the far edge stops it one second below the right handle, leaving a
        // one-second selection.
        assertLabels(activity, "01:29", "01:30", "00:01");
        touch(trim, MotionEvent.ACTION_UP, width);

        touch(trim, MotionEvent.ACTION_DOWN, 0);
        // A down at x 0 is still nearer the left handle, whose negative progress clamps to 0,
        // restoring the full range.
        assertLabels(activity, "00:00", "01:30", "01:30");
        touch(trim, MotionEvent.ACTION_UP, 0);

        touch(trim, MotionEvent.ACTION_DOWN, width);
        touch(trim, MotionEvent.ACTION_MOVE, 0);
        // With left at 0, a down at the far right picks the right handle, and dragging it to x 0
        // stops it one second above left.
        assertLabels(activity, "00:00", "00:01", "00:01");
    }

    /** The x of the red playing marker as the trim bar draws it, or -1 without one. */
    private static float marker(TrimVideoSeek trim) {
        // Draws into a bitmap-backed canvas and scans the recorded rectangles for the first red
        // paint, which only the marker uses.
        Canvas canvas = new Canvas(Bitmap.createBitmap(trim.getWidth(), trim.getHeight(), Bitmap.Config.ARGB_8888));
        trim.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            if (drawn.getDrawnRect(i).paint.getColor() == Color.RED) {
                return drawn.getDrawnRect(i).left;
            }
        }
        return -1;
    }

    private static int icon(ReverseVideoActivity activity) {
        return shadowOf(activity.findViewById(R.id.btnvideoPlay1).getBackground()).getCreatedFromResId();
    }

    /** How many times the playback updater has run since the last call. */
    private static int ticks() {
        // Counts log entries under this tag, then clears the log, so each call measures only the
        // interval since the previous one.
        int ticks = ShadowLog.getLogsForTag("Log same trim_end").size();
        ShadowLog.clear();
        return ticks;
    }

    @Test
    public void playStartsAtTheLeftHandleAndPausesAtTheRightLabel() throws Exception {
        ReverseVideoActivity activity = open("/videos/clip.mp4", 10000);
        TrimVideoSeek trim = activity.findViewById(R.id.seek_bar_trim1);
        trim.setLeftProgress(2000);
        // No marker is drawn before playback starts, because the marker position begins at -1.
        assertEquals(-1, marker(trim), 0);

        activity.findViewById(R.id.btnvideoPlay1).performClick();
        assertEquals(R.drawable.ic_movie_pause, icon(activity));
        assertTrue(video(activity).isPlaying());
        // Playback starts from the left handle at 2000 ms, not from zero.
        assertEquals(2000, video(activity).getCurrentPosition());
        float start = marker(trim);
        idleFor(500);
        // After 500 ms, the seek bar and time label still read 2000 and 00:02, while the
        // clock-driven trim marker has moved on.
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.seekVideo1)).getProgress());
        assertEquals("00:02", text(activity, R.id.txtDuration1));
        float playing = marker(trim);
        assertTrue(playing > start);

        activity.findViewById(R.id.btnvideoPlay1).performClick();
        assertEquals(R.drawable.ic_movie_play, icon(activity));
        assertFalse(video(activity).isPlaying());
        float paused = marker(trim);
        ticks();
        idleFor(1000);
        // While paused, the marker stays put and the updater must not run at all.
        assertEquals(paused, marker(trim), 0);
        assertEquals(0, ticks());

        activity.findViewById(R.id.btnvideoPlay1).performClick();
        // Seeking to the end, past the right label, must make the next update pause playback and
        // restore the play icon, with no ticks after that.
        video(activity).seekTo(10000);
        idleFor(200);
        assertFalse(video(activity).isPlaying());
        assertEquals(R.drawable.ic_movie_play, icon(activity));
        ticks();
        idleFor(1000);
        assertEquals(0, ticks());

        activity.findViewById(R.id.btnvideoPlay1).performClick();
        // Tearing the screen down while it plays must also stop the updater.
        controller.pause().stop().destroy();
        ticks();
        idleFor(1000);
        assertEquals(0, ticks());
    }

    @Test
    public void releasingTheSeekBarSeeksThePlayer() throws Exception {
        ReverseVideoActivity activity = open("/videos/clip.mp4", 10000);
        SeekBar seekBar = activity.findViewById(R.id.seekVideo1);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();

        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60);
        // The player moves only when tracking stops, to the seek bar's progress, here 60.
        listener.onStopTrackingTouch(seekBar);

        assertEquals(60, video(activity).getCurrentPosition());
    }

    private static byte[] run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] output = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return output;
    }

    private File[] creations() {
        // Outputs are the files in the app folder whose names start with video; a missing folder
        // counts as none.
        File[] files = new File(root.getRoot(), VideoUtils.appFolder).listFiles((dir, name) -> name.startsWith("video"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void reverseEncodesTheRangeBackwardsWithItsAudio() throws Exception {
        String clip = root.newFile("clip.mp4").getAbsolutePath();
        // Builds a 2 s clip, 1 s of red then 1 s of blue at 25 fps, with a 2 s sine tone as audio.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=red:s=64x64:r=25:d=1", "-f", "lavfi", "-i", "color=c=blue:s=64x64:r=25:d=1",
                "-f", "lavfi", "-i", "sine=d=2", "-filter_complex", "[0:v][1:v]concat=n=2:v=1:a=0[v]", "-map", "[v]", "-map", "2:a",
                "-pix_fmt", "yuv420p", clip);
        ReverseVideoActivity activity = open(clip, 2000);

        activity.findViewById(R.id.btncut).performClick();
        // Waits for the first extracted frame, then stops and restarts the screen while the job
        // runs; the result must still arrive.
        Wait.until(() -> new File(root.getRoot(), VideoUtils.appFolder + "/" + VideoUtils.imageFolder + "/imgnew1.jpg").exists());
        controller.pause().stop().restart().start().resume();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(1, creations().length);
        String output = creations()[0].getAbsolutePath();
        byte[] rgb = run("ffmpeg", "-i", output, "-frames:v", "1", "-vf", "crop=2:2:32:32", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // Reversed, the output must open on blue: a 2x2 crop at 32,32 is read as rgb24, so byte 2
        // is blue and byte 0 red.
        assertTrue("first frame is blue", (rgb[2] & 0xff) > 200 && (rgb[0] & 0xff) < 60);
        String streams = new String(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", output)).trim();
        // One video and one audio stream, and a length within 0.15 s of the 2 s range.
        assertEquals("video\naudio", streams);
        String duration = new String(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", output)).trim();
        assertEquals(2.0, Double.parseDouble(duration), 0.15);
    }

    @Test
    public void reverseRefusesARangeUnderOneSecondAndNoVideo() throws Exception {
        ReverseVideoActivity activity = open("/videos/clip.mp4", 2000);
        ((TrimVideoSeek) activity.findViewById(R.id.seek_bar_trim1)).setRightProgress(900);
        // A 900 ms range is under one second, so reverse refuses it with a toast.
        activity.findViewById(R.id.btncut).performClick();
        assertEquals("Select atleast 1 sec..", ShadowToast.getTextOfLatestToast());

        VideoUtils.selectedVideoPath = null;
        Robolectric.setupActivity(ReverseVideoActivity.class).findViewById(R.id.btncut).performClick();
        assertEquals("Select video..", ShadowToast.getTextOfLatestToast());
        // Without a video, reverse refuses too, shows no dialog and writes nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, creations().length);
    }

    @Test
    public void replaceVideoOpensThePicker() {
        ReverseVideoActivity activity = Robolectric.setupActivity(ReverseVideoActivity.class);
        activity.findViewById(R.id.layreplaceVideo).performClick();
        assertEquals(VideoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the picker finishes this screen, and the picker starts a new reverse screen
        // after a pick.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClearsTheSelection() throws Exception {
        open("/videos/clip.mp4", 2000).onBackPressed();
        // Back must clear the static selection.
        assertNull(VideoUtils.selectedVideoPath);
    }
}
