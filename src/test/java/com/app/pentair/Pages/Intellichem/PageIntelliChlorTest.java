package com.app.pentair.Pages.Intellichem;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.pentair.R;
import com.app.pentair.Wait;
import com.app.pentair.WorkScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chlorinator page (5) against a controller with a chlorinator and no chemistry controller. */
@RunWith(RobolectricTestRunner.class)
public class PageIntelliChlorTest {
    private WorkScreen screen;
    private SeekBar poolBar;
    private SeekBar spaBar;

    @Before
    public void setUp() throws Exception {
        screen = WorkScreen.open("controller-cooling.properties");
        screen.openPage(5);
        poolBar = (SeekBar) screen.activity.findViewById(R.id.seekBarPoolOutputValue);
        spaBar = (SeekBar) screen.activity.findViewById(R.id.seekBarSpaOutputValue);
        // the page polls the chlorinator config (12573) while it is shown
        Wait.until("chlorinator values", 10, () -> poolBar.getProgress() == 50 && spaBar.getProgress() == 20);
    }

    @After
    public void tearDown() {
        if (screen != null) screen.close();
    }

    @Test
    public void slidersSetOutputsAndSaltShows() throws Exception {
        assertEquals("50%", text(R.id.textPoolOutputValue));
        assertEquals("20%", text(R.id.textViewSpaOutputValue));
        assertEquals("3200", text(R.id.textViewSaltLevelValue));

        drag(poolBar, 0.8f);
        int pool = poolBar.getProgress();
        assertTrue("pool thumb moved: " + pool, pool > 60);
        assertEquals(pool + "%", text(R.id.textPoolOutputValue));
        Wait.until("pool output at the stand-in", 10, () -> screen.controller.getChlorOutput(0) == pool);
        assertEquals(20, screen.controller.getChlorOutput(1));

        drag(spaBar, 0.4f);
        int spa = spaBar.getProgress();
        assertTrue("spa thumb moved: " + spa, spa > 25 && spa < 50);
        assertEquals(spa + "%", text(R.id.textViewSpaOutputValue));
        Wait.until("spa output at the stand-in", 10, () -> screen.controller.getChlorOutput(1) == spa);
        assertEquals(pool, screen.controller.getChlorOutput(0));
    }

    @Test
    public void pollWhileDraggingLeavesTheThumb() throws Exception {
        press(poolBar, 0.9f);
        int held = poolBar.getProgress();
        assertTrue("pool thumb moved: " + held, held > 80);
        screen.clearReceived();
        // the stand-in still says 50; a poll answer arriving mid-drag must not pull the thumb back
        Wait.until("a poll answer", 10, () -> screen.hasReceived(12573));
        assertEquals(held, poolBar.getProgress());
        touch(poolBar, MotionEvent.ACTION_UP, 0.9f);
        Wait.until("pool output at the stand-in", 10, () -> screen.controller.getChlorOutput(0) == held);
    }

    @Test
    public void leavingAndComingBackKeepsOnePoll() throws Exception {
        screen.openPage(0);
        screen.openPage(5);
        advance(2);   // the summary's answer and the new visit's first poll come in
        screen.clearReceived();
        // one poll every 4 s: two answers in the next 10 s, not a second poll's as well
        advance(20);
        int polls = 0;
        for (Message m : screen.received) {
            if (m.arg1 == 12573) polls++;
        }
        assertTrue("polls: " + polls, polls <= 3);
    }

    /** Moves the main looper's clock on in half seconds, letting the stand-in's answers in. */
    private static void advance(int halfSeconds) throws InterruptedException {
        for (int i = 0; i < halfSeconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(30);
        }
        WorkScreen.idle();
    }

    private String text(int id) {
        return ((TextView) screen.activity.findViewById(id)).getText().toString();
    }

    /** Presses the bar, slides to a fraction of its width and lets go, as a finger would. */
    private static void drag(SeekBar bar, float fraction) {
        press(bar, fraction);
        touch(bar, MotionEvent.ACTION_UP, fraction);
    }

    /** Presses the bar mid-way and slides to a fraction of its width (the slide starts the drag). */
    private static void press(SeekBar bar, float fraction) {
        touch(bar, MotionEvent.ACTION_DOWN, 0.5f);
        touch(bar, MotionEvent.ACTION_MOVE, fraction);
    }

    private static void touch(SeekBar bar, int action, float fraction) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, bar.getWidth() * fraction, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(e);
        e.recycle();
    }
}
