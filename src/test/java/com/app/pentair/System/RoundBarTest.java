/*
 * Tests RoundBar's hold on controller updates. A bar with max 64 is laid out at 200 by 200 px, and
 * a listener writes each callback into calls as text. touch dispatches a MotionEvent at the top
 * centre of the bar, and idle moves the paused main looper's clock. updateProgress is ignored
 * while a finger is down and for 2000 ms after it lifts or after resetAllowChange, while
 * setProgress still applies.
 */
package com.app.pentair.System;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.app.pentair.Controls.RoundBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoundBarTest {
    private static final int SIZE = 200;

    private RoundBar roundBar;
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        roundBar = new RoundBar(RuntimeEnvironment.getApplication(), null);
        // With max 64, the middle of the dial is progress 32.
        roundBar.setMax(64);
        // Measuring and laying out give the bar its size before any touch arrives.
        roundBar.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        roundBar.layout(0, 0, SIZE, SIZE);
        roundBar.setOnRoundBarChangeListener(new RoundBar.OnRoundBarChangeListener() {
            @Override
            public void onProgressChanged(RoundBar r, int progress, boolean fromUser) {
                calls.append("changed ").append(progress).append(fromUser ? " user; " : "; ");
            }

            @Override
            public void onStartTrackingTouch(RoundBar r) {
                calls.append("start; ");
            }

            @Override
            public void onStopTrackingTouch(RoundBar r) {
                calls.append("stop; ");
            }
        });
    }

    // Touches the top of the ring, which is the middle of the 270 degree dial
    private void touch(int action) {
        float density = roundBar.getResources().getDisplayMetrics().density;
        // 12 dp is converted to pixels, so the touch stays at the same place on the ring at any
        // screen density.
        float y = 12 * density;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, SIZE / 2f, y, 0);
        roundBar.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    private void idle(long ms) {
        // Runs the main looper tasks that fall due within that many milliseconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void controllerUpdatesWaitUntilTwoSecondsAfterTheFingerLifts() {
        touch(MotionEvent.ACTION_DOWN);
        // Putting the finger down at the top of the dial gives 64 / 2 = 32, reported as coming
        // from the user.
        assertEquals("start; changed 32 user; ", calls.toString());
        assertFalse(roundBar.getAllowUpdateProgress());

        // Controller values are ignored while the finger is down; set values still apply
        roundBar.updateProgress(10);
        assertEquals(32, roundBar.getProgress());
        roundBar.setProgress(40);
        assertEquals(40, roundBar.getProgress());

        touch(MotionEvent.ACTION_UP);
        // The lift reports the current progress, 40, without the user flag, then stops tracking.
        assertTrue(calls.toString().endsWith("changed 40; stop; "));
        // 1999 ms after the lift the hold is still on, and one more millisecond reaches the 2000
        // ms mark.
        idle(1999);
        roundBar.updateProgress(10);
        assertEquals(40, roundBar.getProgress());

        idle(1);
        assertTrue(roundBar.getAllowUpdateProgress());
        roundBar.updateProgress(10);
        assertEquals(10, roundBar.getProgress());
    }

    @Test
    public void aNewTouchDuringTheHoldIsNotCutShort() {
        // The reset at 0 ms would end its hold at 2000 ms; the touch at 1000 ms must keep the
        // block on through 4000 ms.
        roundBar.resetAllowChange();
        idle(1000);
        touch(MotionEvent.ACTION_DOWN);

        // The hold from the first reset would have ended here
        idle(3000);
        assertFalse(roundBar.getAllowUpdateProgress());

        // Turning touch off leaves the block to the caller's resetAllowChange
        roundBar.resetAllowChange();
        roundBar.setIsTouchEnabled(false);
        idle(2000);
        assertTrue(roundBar.getAllowUpdateProgress());
        touch(MotionEvent.ACTION_DOWN);
        // With touch turned off, a press leaves updates allowed.
        assertTrue(roundBar.getAllowUpdateProgress());
    }
}
