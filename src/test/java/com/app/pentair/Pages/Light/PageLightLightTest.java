/*
 * Checks the lights tab of page 4. Switch rows turn circuits on and off at the controller, and
 * dimmer bars send levels and show them as a percentage label when dragged with synthetic touch
 * events. setUp keeps the lights table, and rows are found by a tag equal to the circuit id. drag
 * works from the bar's pixel geometry through x and touch, so the bar must have a laid-out width.
 */
package com.app.pentair.Pages.Light;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.app.pentair.R;
import com.app.pentair.Wait;
import com.app.pentair.WorkScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The lights sub-page (PageLightLight), the first one of the lights page (4): a switch row per
 * plain light circuit, a level bar per dimmer (506 Pool Light switch, 507 Spa Light 10 % dimmer at
 * 50, 508 Path Lights 25 % dimmer, 509 Colour Swim switch).
 */
@RunWith(RobolectricTestRunner.class)
public class PageLightLightTest {
    private WorkScreen screen;
    private View table;

    @Before
    public void setUp() throws Exception {
        screen = WorkScreen.open("controller.properties");
        screen.openPage(4);
        table = screen.activity.findViewById(R.id.table_lights_lights);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void switchesAndDimmersSetTheCircuits() throws Exception {
        assertTrue(WorkScreen.texts(table).containsAll(java.util.Arrays.asList(
                "Pool Light", "Spa Light", "(50%)", "Path Lights", "Colour Swim")));
        Switch poolLight = (Switch) row(506).findViewById(R.id.switch1);
        assertTrue(!poolLight.isChecked());

        poolLight.performClick();
        Wait.until("Pool Light on at the stand-in", 10, () -> screen.controller.getCircuitState(506) == 1);
        poolLight.performClick();
        Wait.until("Pool Light off at the stand-in", 10, () -> screen.controller.getCircuitState(506) == 0);

        // the 10 % dimmer: eleven positions
        SeekBar spa = (SeekBar) row(507).findViewById(R.id.seekBarDimmer);
        // Level 50 on a 10 % dimmer is position 50 / 10 = 5.
        assertEquals(5, spa.getProgress());
        // Position 8 on a 10 % step is 80, and both the label and the value sent follow it.
        drag(spa, 8);
        assertEquals("(80%)", level(507));
        Wait.until("Spa Light at 80", 10, () -> screen.controller.getCircuitState(507) == 80);
        // full and off show no level
        drag(spa, 10);
        // At position 10 the level is 100, which shows no label, the same as 0.
        assertEquals("", level(507));
        Wait.until("Spa Light at 100", 10, () -> screen.controller.getCircuitState(507) == 100);

        // the 25 % dimmer: five positions
        SeekBar path = (SeekBar) row(508).findViewById(R.id.seekBarDimmer);
        // Max 4 gives the five positions 0, 25, 50, 75 and 100.
        assertEquals(4, path.getMax());
        drag(path, 3);
        assertEquals("(75%)", level(508));
        Wait.until("Path Lights at 75", 10, () -> screen.controller.getCircuitState(508) == 75);
    }

    private View row(int circuitId) {
        return table.findViewWithTag(circuitId);
    }

    private String level(int circuitId) {
        return ((TextView) row(circuitId).findViewById(R.id.textViewValue)).getText().toString();
    }

    /** Presses the bar's thumb, slides it to a position and lets go, as a finger would. */
    private static void drag(SeekBar bar, int progress) {
        // Both x positions are worked out before any touch, because the touches change the bar's
        // progress.
        float from = x(bar, bar.getProgress()), to = x(bar, progress);
        touch(bar, MotionEvent.ACTION_DOWN, from);
        touch(bar, MotionEvent.ACTION_MOVE, to);
        touch(bar, MotionEvent.ACTION_UP, to);
        // Confirms the gesture landed on the wanted position. A wrong x would leave the bar at
        // some other step.
        assertEquals(progress, bar.getProgress());
    }

    private static float x(SeekBar bar, int progress) {
        // The usable track is the width less both paddings.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Maps a position to pixels linearly, with float division so that the fraction is kept.
        // For example, width 500 and padding 20 on each side give a track of 460, and position 3
        // of 4 lands at 20 + 460 * 3 / 4 = 365.
        return bar.getPaddingLeft() + track * progress / (float) bar.getMax();
    }

    private static void touch(SeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, y is the bar's vertical middle so the touch falls
        // on the track, and meta state is 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(e);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        e.recycle();
    }
}
