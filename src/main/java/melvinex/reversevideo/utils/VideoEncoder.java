package melvinex.reversevideo.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs the ffmpeg program for the three stages of a reversal; start and duration are whole seconds.
 */
public class VideoEncoder {
    /** Frames per second, both when frames are extracted and when they are encoded again. */
    private static final String FRAME_RATE = "25";

    /**
     * -ss and -t come before -i, so they apply to the input and only the chosen span is read.
     * Frames and audio must get the same start and duration to stay in step.
     */
    public static void extractFrames(String input, String outputPattern, String start, String duration) {
        run("-ss", start, "-t", duration, "-i", input, "-r", FRAME_RATE, "-q:v", "2", outputPattern);
    }

    public static void extractAudio(String input, String output, String start, String duration) {
        run("-ss", start, "-t", duration, "-i", input, "-vn", "-c:a", "aac", output);
    }

    public static void createVideo(String framesPattern, String audioPath, String output, String start, String duration) {
        // Frames are read back at the rate they were extracted, so the image count maps back to
        // the span's length. -t after the inputs cuts the output to that duration.
        run("-framerate", FRAME_RATE, "-i", framesPattern, "-i", audioPath, "-t", duration,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", output);
    }

    private static void run(String... args) {
        // -y overwrites output left by an earlier run instead of waiting on a prompt.
        ArrayList<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Stderr is merged into stdout and drained before waitFor, so a full pipe cannot stall
            // ffmpeg. The exit status is not read.
            process.getInputStream().readAllBytes();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
