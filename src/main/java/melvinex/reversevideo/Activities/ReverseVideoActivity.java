/*
 * Plays the chosen video, lets the user pick a time range on a trim bar, and produces a reversed
 * copy of that range. The trim range is shown as "mm:ss" labels, and the cut button parses those
 * labels back into whole start and length seconds. Three AsyncTasks then run in a fixed order,
 * each started from the previous one's onPostExecute: frames of the range are extracted to
 * numbered JPEGs and renamed in reverse order, the audio of the range is extracted, and frames and
 * audio are encoded into a new MP4 before MyCreationActivity opens. The selected video path and
 * name come from static VideoUtils fields, and the work folders are wiped on resume unless a
 * reversal is running.
 */
package melvinex.reversevideo.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.a.d;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import melvinex.reversevideo.R;
import melvinex.reversevideo.utils.VideoEncoder;
import melvinex.reversevideo.utils.VideoUtils;
import melvinex.reversevideo.view.TrimVideoSeek;

public class ReverseVideoActivity extends d implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    TextView replaceVideoButton;
    private VideoView videoView;
    private ImageView playButton;
    private TextView durationText;
    private SeekBar videoSeekBar;
    private TrimVideoSeek trimSeekBar;
    private TextView minDurationText;
    private TextView maxDurationText;
    private String minTime;
    private String maxTime;
    private TextView cutButton;
    /**
     * Range in whole seconds parsed from the trim labels; all three tasks read these fields from
     * their background threads.
     */
    private long startSeconds;
    private long endSeconds;
    /**
     * Always computed as end minus start, so it is the length of the range rather than an end
     * point.
     */
    private long durationSeconds;


    private TextView selectedDurationText;
    private TextView videoNameText;
    /**
     * Filled only when encoding starts; both name files inside the work folders.
     */
    private String framesPath;
    private String audioPath;
    /** Set when a reversal starts; its tasks then own the frame and audio folders. */
    private boolean reversing;

    /**
     * Created with the activity on the main thread, so progressUpdater runs there and may touch
     * views; it drives the 100 ms playback loop.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse_video);
        initViews();
        loadSelectedVideo();
    }

    private void loadSelectedVideo() {
        // The selection is static; it is null if nothing was chosen or after a back press cleared
        // it.
        if (VideoUtils.selectedVideoPath != null) {
            SpannableString spannableString = new SpannableString(VideoUtils.selectedVideoName);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            videoNameText.setText(spannableString);
            Uri videoUri = Uri.parse(VideoUtils.selectedVideoPath);
            videoView.setVideoURI(videoUri);
            setupPlayer();
        } else {
            Log.i("vvvcut", "video does not selected...");
        }
    }
    private void setupPlayer() {

        // The trim bar is configured only once the player is prepared, because the duration it
        // needs is known only then.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts the once-a-second trimUpdater loop, which keeps rescheduling itself until
                // onDestroy removes it.
                trimSeekBar.postDelayed(trimUpdater, 1000L);
                trimSeekBar.setSeekBarChangeListener(new TrimVideoSeek.SeekBarChangeListener() {
                    @Override
                    public void onRangeChanged(int leftProgress, int rightProgress) {
                        // The labels use formatTime's "mm:ss" form because the cut button parses
                        // exactly that text back into seconds.
                        minDurationText.setText(formatTime(leftProgress, true));
                        maxDurationText.setText(formatTime(rightProgress, true));

                        selectedDurationText.setText(formatTime(rightProgress - leftProgress, true));
                    }
                });

                // All trim values are milliseconds; a 90000 ms video gets a minimum gap of 1000 ms
                // between the handles.
                trimSeekBar.setMaxValue(mp.getDuration());
                trimSeekBar.setLeftProgress(0);
                trimSeekBar.setRightProgress(mp.getDuration());
                trimSeekBar.setProgressMinDiff(mp.getDuration() / 90);

            }
        });
        // The path is loaded again after the prepared listener is installed, so preparation
        // reports to that listener.
        videoView.setVideoPath(VideoUtils.selectedVideoPath);
    }

    /**
     * Example: 75500 ms gives minutes 1 and seconds 15, so "01:15" when padded and "1:15"
     * otherwise; minutes are not wrapped at 60.
     */
    public static String formatTime(int timeMs, boolean padMinutes) {
        int minutes = timeMs / (1000 * 60);
        int seconds = timeMs % (1000 * 60) / 1000;

        String timeString = (padMinutes && minutes < 10 ? "0" : "") + minutes + ":";
        timeString += seconds < 10 ? "0" + seconds : seconds;
        return timeString;
    }

    private void initViews() {
        replaceVideoButton = findViewById(R.id.layreplaceVideo);
        videoView = findViewById(R.id.vvVideoView1);
        playButton = findViewById(R.id.btnvideoPlay1);
        durationText = findViewById(R.id.txtDuration1);
        videoSeekBar = findViewById(R.id.seekVideo1);
        trimSeekBar = findViewById(R.id.seek_bar_trim1);
        minDurationText = findViewById(R.id.tvminduration1);
        maxDurationText = findViewById(R.id.tvmaxduration1);
        selectedDurationText = findViewById(R.id.setduration);
        cutButton = findViewById(R.id.btncut);
        videoNameText = findViewById(R.id.videoname);

        playButton.setOnClickListener(this);
        videoSeekBar.setOnSeekBarChangeListener(this);
        replaceVideoButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the static selection means a later load of this screen finds no video.
        VideoUtils.selectedVideoPath = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekVideo1:
                // Stops the updater while the user drags, so it cannot move the thumb out from
                // under the finger.
                handler.removeCallbacks(progressUpdater);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekVideo1:
                handler.removeCallbacks(progressUpdater);
                // Seeks to where the thumb was released, then restarts the periodic updates.
                videoView.seekTo(videoSeekBar.getProgress());
                startProgressUpdates();
                break;
        }
    }

    @Override

    public void onClick(View v) {
        // Both stay null until the labels are parsed below.
        Date minPoint = null, maxPoint = null;
        switch (v.getId()) {
            case R.id.layreplaceVideo:
                startActivity(new Intent(ReverseVideoActivity.this, VideoListActivity.class));
                finish();
                break;
            case R.id.btncut:
                minTime = minDurationText.getText().toString();
                maxTime = maxDurationText.getText().toString();
                if (VideoUtils.selectedVideoPath != null) {

                    final String startTime = minDurationText.getText().toString();
                    final String endTime = maxDurationText.getText().toString();

                    // UTC makes getTime return plain elapsed milliseconds with no zone offset, so
                    // "01:15" parses to 75000.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    try {
                        minPoint = simpleDateFormat.parse(startTime);
                        maxPoint = simpleDateFormat.parse(endTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Whole seconds, which is what the encoder calls receive; "01:15" gives 75.
                    startSeconds = minPoint.getTime() / 1000;
                    endSeconds = maxPoint.getTime() / 1000;
                    Log.i("vvvcut", startSeconds + "");
                    Log.i("vvvcut", endSeconds + "");
                    durationSeconds = endSeconds - startSeconds;
                    // A range shorter than one second is displayed as "00:00" and is refused.
                    if (selectedDurationText.getText().equals("00:00")) {
                        Toast.makeText(this,"Select atleast 1 sec..",Toast.LENGTH_SHORT).show();
                    } else {
                        // Set before the first task starts so that a resume during the work does
                        // not wipe its folders.
                        reversing = true;
                        new ExtractFramesTask().execute(new Void[0]);
                    }
                }
                else{Toast.makeText(this,"Select video..",Toast.LENGTH_SHORT).show();}
                break;
            case R.id.btnvideoPlay1:
                togglePlayback();
                break;

        }
    }

    /**
     * Renames within the frame folder only; a missing source file is logged and skipped, and
     * nothing happens if the folder itself is absent.
     */
    public static void renameFile(String from, String to) {
        File dir = new File(VideoUtils.rootPath + "/" + VideoUtils.appFolder + "/" + VideoUtils.imageFolder + "/");
        if (dir.exists()) {
            File fromFile = new File(dir, from);
            File toFile = new File(dir, to);
            if (fromFile.exists())
                fromFile.renameTo(toFile);
            else
                Log.i("vvvcut", "renameFile:error ");
        }
    }

    public void togglePlayback() {
        if (videoView != null) {
            trimSeekBar.removeCallbacks(trimUpdater);
            if (videoView.isPlaying()) {
                videoView.pause();
                handler.removeCallbacks(progressUpdater);
                // The paused position is shown as raw milliseconds, not in the formatted form the
                // updater uses.
                durationText.setText(videoView.getCurrentPosition() + "");
                playButton.setBackgroundResource(R.drawable.ic_movie_play);
                trimSeekBar.postDelayed(trimUpdater, 1000L);
                trimSeekBar.setSliceBlocked(false);
                trimSeekBar.onPlaybackPaused();
            } else {
                playButton.setBackgroundResource(R.drawable.ic_movie_pause);
                videoView.start();
                startProgressUpdates();
                // Playback always restarts from the left trim handle, not from where it was
                // paused.
                videoView.seekTo(trimSeekBar.getLeftProgress());
                trimSeekBar.postDelayed(trimUpdater, 1000L);
                trimSeekBar.setSliceBlocked(false);
                trimSeekBar.onPlaybackStarted(trimSeekBar.getLeftProgress());
            }
        }
    }

    private Runnable trimUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                trimSeekBar.postDelayed(trimUpdater, 1000L);
            } else {
                // While paused, seeking to the current position keeps the displayed frame; the
                // updater reschedules itself every second either way, until the screen is destroyed.
                videoView.seekTo(videoView.getCurrentPosition());
                trimSeekBar.postDelayed(trimUpdater, 1000L);
            }
        }
    };


    /**
     * Runs every 100 ms while playing, syncing the seek bar and time label; playback stops once
     * the formatted current position equals the right trim label's text, ignoring case, e.g. both
     * "00:12".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            videoSeekBar.setProgress(videoView.getCurrentPosition());
            videoSeekBar.setMax(videoView.getDuration());
            // Reschedules before the end check; the removeCallbacks below cancels this pending run
            // when the end is reached.
            handler.postDelayed(this, 100);
            durationText.setText("" + VideoUtils.formatDuration(videoView.getCurrentPosition()));
            String trim_end = maxDurationText.getText().toString();
            Log.e("Log same trim_end",trim_end);
            String current_pos = "" + VideoUtils.formatDuration(videoView.getCurrentPosition());
            Log.e("Log same current_pos",current_pos);
            if (current_pos.equalsIgnoreCase(trim_end)){
                videoView.pause();
                handler.removeCallbacks(this);
                playButton.setBackgroundResource(R.drawable.ic_movie_play);
                Log.e("Log same value",current_pos+trim_end);}
        else {Log.e("Log same else value",current_pos+trim_end);}
            }
    };

    private void startProgressUpdates() {
        // Removing first guarantees at most one pending run, so repeated calls never stack into
        // faster updates.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 100);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Frames and audio from a previous run are wiped on every resume, so each reversal starts
        // with empty work folders; a running reversal keeps its own.
        if (!reversing) {
            VideoUtils.deleteFolder(new File(VideoUtils.rootPath + "/" + VideoUtils.appFolder + "/" + VideoUtils.imageFolder));
            VideoUtils.deleteFolder(new File(VideoUtils.rootPath + "/" + VideoUtils.appFolder + "/" + VideoUtils.audioFolder));
        }
        // Recreates the folders wiped above before any task writes into them.
        refreshMediaScanner();
    }

    @Override
    protected void onDestroy() {
        // Stops both loops so neither touches the views after the activity is gone.
        handler.removeCallbacks(progressUpdater);
        trimSeekBar.removeCallbacks(trimUpdater);
        super.onDestroy();
    }

    private void refreshMediaScanner() {
        // The app folder is created first, then its frame and audio subfolders inside it.
        VideoUtils.createFolder(VideoUtils.appFolder);
        VideoUtils.createFolder(VideoUtils.appFolder + "/" + VideoUtils.imageFolder);
        VideoUtils.createFolder(VideoUtils.appFolder + "/" + VideoUtils.audioFolder);
        // Broadcasts a media-scan request for a file URI inside the app folder.
        Uri contentUri = Uri.parse("file://" + VideoUtils.rootPath + "/" + VideoUtils.appFolder + "/tmp.x");
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
    }

    public class ExtractFramesTask extends AsyncTask {
        private String outputPath;
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return extractFrames((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread once every frame has been written.
            reorderFrames((Void) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ReverseVideoActivity.this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the dialog and act while the work runs.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Processing Video...");
            progressDialog.show();
        }


        protected Void extractFrames(Void... params) {
            // The frame files are numbered img1, img2, ... by the %d pattern.
            outputPath = VideoUtils.rootPath + "/" + VideoUtils.appFolder + "/" + VideoUtils.imageFolder + "/img%d.jpg";
            // Times are passed as decimal second strings; a start of 75 and a length of 10 become
            // "75" and "10".
            VideoEncoder.extractFrames(VideoUtils.selectedVideoPath, outputPath, startSeconds + "", durationSeconds + "");
            System.out.println("input = " + VideoUtils.selectedVideoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        protected void reorderFrames(Void aVoid) {
            // The count is every file in the frame folder, which holds only this run's frames
            // because onResume empties it beforehand.
            long count = (new File(VideoUtils.rootPath + "/" + VideoUtils.appFolder + "/" + VideoUtils.imageFolder).listFiles().length);
            Log.i("vvvcut", "onClick: " + count);
            // Number the frames backwards so the first extracted frame becomes the last one
            long reversedFrame = count;
            // With 3 frames: img1 becomes imgnew3, img2 becomes imgnew2, img3 becomes imgnew1.
            for (int frame = 1; frame <= count; frame++) {
                renameFile("img" + frame + ".jpg", "imgnew" + reversedFrame + ".jpg");
                Log.i("vvvcut", "onPostExecute: renameddd" + frame + "to" + reversedFrame);
                reversedFrame--;
            }
            progressDialog.dismiss();
            // The audio stage starts only after all the renames have finished.
            new CutVideoTask().execute(new Void[0]);
        }
    }

    private class CutVideoTask extends AsyncTask {
        private String outputPath;
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return cutVideo((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCutFinished((Void) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ReverseVideoActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Making Video...");
            progressDialog.show();
        }


        protected Void cutVideo(Void... params) {
            // The audio is written to a fixed file name that the encode stage reads back.
            outputPath = VideoUtils.rootPath + "/" + VideoUtils.appFolder + "/" + VideoUtils.audioFolder + "/audio.aac";
            VideoEncoder.extractAudio(VideoUtils.selectedVideoPath, outputPath, startSeconds + "", durationSeconds + "");
            System.out.println("input = " + VideoUtils.selectedVideoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        protected void onCutFinished(Void aVoid) {
            progressDialog.dismiss();
            new EncodeVideoTask().execute(new Void[0]);
        }
    }

    private class EncodeVideoTask extends AsyncTask {
        private String outputPath;
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return encodeVideo((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onEncodeFinished((Void) result);

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ReverseVideoActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Making Video...");
            progressDialog.show();
        }


        protected Void encodeVideo(Void... params) {
            // The output name comes from the current time and date, so separate runs normally get
            // separate files.
            String timestamp = DateFormat.format("hh_mm_ss_dd_MM_yyyy", new Date()).toString();
            // Reading the imgnew numbering makes the encoded video start with the last extracted
            // frame.
            framesPath = VideoUtils.rootPath + "/" + VideoUtils.appFolder + "/" + VideoUtils.imageFolder + "/imgnew%d.jpg";
            // Written straight into the app folder, which is the folder MyCreationActivity scans.
            outputPath = VideoUtils.rootPath + "/" + VideoUtils.appFolder + "/" + "video" + timestamp + ".mp4";
            audioPath = VideoUtils.rootPath + "/" + VideoUtils.appFolder + "/" + VideoUtils.audioFolder + "/audio.aac";
            VideoEncoder.createVideo(framesPath, audioPath, outputPath, startSeconds + "", durationSeconds + "");
            System.out.println("input = " + VideoUtils.selectedVideoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        protected void onEncodeFinished(Void aVoid) {
            progressDialog.dismiss();
            Toast.makeText(ReverseVideoActivity.this, "Done", Toast.LENGTH_LONG).show();
            // Opens the list of creations and closes this screen, so the new video is listed right
            // away.
            Intent intent = new Intent(ReverseVideoActivity.this, MyCreationActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
