/*
 * Custom view that draws a trim range over 0..maxValue and lets touch drag whichever handle is
 * nearer. A dragged handle is clamped inside 0..maxValue and at least progressMinDiff from the
 * other handle. Every change to either handle, by touch or by a setter, redraws and reports both
 * values to the listener. The red playback marker is extrapolated from the uptime clock since
 * onPlaybackStarted, which treats progress as milliseconds, and while playing, onDraw reschedules
 * itself every 100 ms.
 */
package melvinex.reversevideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two handles that choose a range of 0..max, kept at least a minimum gap apart, and a
 * marker that follows the playing position while the video plays.
 */
public class TrimVideoSeek extends View {
    public interface SeekBarChangeListener {
        void onRangeChanged(int leftProgress, int rightProgress);
    }

    /**
     * Pixel width of each handle; the track is inset by this on both sides, so handles drawn
     * outside the range edges stay within the view.
     */
    private static final int HANDLE_WIDTH = 16;
    private final Paint paint = new Paint();
    private SeekBarChangeListener listener;
    private int maxValue = 100;
    private int leftProgress;
    private int rightProgress = 100;
    private int progressMinDiff;
    private boolean sliceBlocked;
    private boolean draggingLeft;
    /** Marker position when playback started or paused; -1 until playback first starts. */
    private int markerProgress = -1;
    /** Uptime at which playback started, or -1 while paused. */
    private long playStartedAt = -1;

    public TrimVideoSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    /**
     * Unlike a touch drag, the value is stored unclamped, and the listener is still told.
     */
    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        rangeChanged();
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        rangeChanged();
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void onPlaybackStarted(int progress) {
        markerProgress = progress;
        playStartedAt = SystemClock.uptimeMillis();
        invalidate();
    }

    public void onPlaybackPaused() {
        markerProgress = currentMarker();
        playStartedAt = -1;
        invalidate();
    }

    /**
     * Example: started at 2000 and 500 ms ago gives 2500, capped at rightProgress so the marker
     * stops at the right handle.
     */
    private int currentMarker() {
        if (playStartedAt < 0) {
            return markerProgress;
        }
        return (int) Math.min(rightProgress, markerProgress + SystemClock.uptimeMillis() - playStartedAt);
    }

    private void rangeChanged() {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(leftProgress, rightProgress);
        }
    }

    /**
     * Example: width 232, max 100 and progress 50 give 16 + 200 * 50 / 100 = 116.
     */
    private float toX(int progress) {
        return HANDLE_WIDTH + (getWidth() - 2f * HANDLE_WIDTH) * progress / maxValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        // Inverse of toX; a touch left of the inset gives a negative progress, which the clamps
        // below pull back into range.
        int progress = (int) ((event.getX() - HANDLE_WIDTH) * maxValue / (getWidth() - 2f * HANDLE_WIDTH));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Down picks the handle nearer the touch, with ties going to the left; later moves
            // keep dragging that handle, and other actions are consumed without change.
            draggingLeft = Math.abs(progress - leftProgress) <= Math.abs(progress - rightProgress);
        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        if (draggingLeft) {
            // Example: with the right handle at 90000 and a gap of 1000, left reaches at most
            // 89000 even if the finger passes the right handle.
            leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        } else {
            rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        }
        rangeChanged();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getHeight() / 4f;
        float bottom = getHeight() - top;
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(HANDLE_WIDTH, top, getWidth() - HANDLE_WIDTH, bottom, paint);
        paint.setColor(Color.rgb(100, 181, 246));
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(Color.rgb(21, 101, 192));
        canvas.drawRect(left - HANDLE_WIDTH, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + HANDLE_WIDTH, getHeight(), paint);
        if (markerProgress >= 0) {
            float marker = toX(currentMarker());
            paint.setColor(Color.RED);
            canvas.drawRect(marker - 2, 0, marker + 2, getHeight(), paint);
            if (playStartedAt >= 0) {
                postInvalidateDelayed(100);
            }
        }
    }
}
