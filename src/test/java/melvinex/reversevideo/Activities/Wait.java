package melvinex.reversevideo.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the app's background tasks have delivered what a test waits for. */
final class Wait {
    /**
     * This polls up to 1200 times at 50 ms, about 60 seconds, idling the main looper so posted
     * results get delivered.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
