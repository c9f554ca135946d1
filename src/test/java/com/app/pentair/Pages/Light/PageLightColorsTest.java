/*
 * Drives the colour-lights tab of the lights page through a WorkScreen opened on
 * controller.properties, then checks what the controller receives and what the views show. setUp
 * opens the screen, goes to page 4 and takes tab 1, so each test starts on that tab, and tearDown
 * closes the screen. One test presses all on and then all off, reading circuit states back from
 * the controller and crossing to tab 0 to see the polled status. The other clicks set, sync and
 * swim in turn and records the progress bar after each colour update through
 * LightPage.afterEachColourUpdate.
 */
package com.app.pentair.Pages.Light;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;

import com.app.pentair.R;
import com.app.pentair.Wait;
import com.app.pentair.WorkScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The colour lights sub-page (PageLightColors, second tab of the lights page 4): all off, all on,
 * set, sync and swim, and the progress bar that the stand-in's colour updates (12504) drive.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLightColorsTest {
    private WorkScreen screen;
    private View colors;

    @Before
    public void setUp() throws Exception {
        screen = WorkScreen.open("controller.properties");
        screen.openPage(4);
        colors = LightPage.tab(screen, 1);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void allOnAndAllOffSwitchTheLights() throws Exception {
        colors.findViewById(R.id.button_all_on).performClick();
        Wait.until("all lights on at the stand-in", 10, () -> screen.controller.getCircuitState(506) == 1
                && screen.controller.getCircuitState(508) == 100 && screen.controller.getCircuitState(509) == 1);
        // All on leaves circuit 507 at 50, unlike its neighbours in the wait above, which read 1
        // or 100.
        assertEquals(50, screen.controller.getCircuitState(507));

        // back on the lights tab, the next status (polled every 6 s) shows them on
        View table = LightPage.tab(screen, 0).findViewById(R.id.table_lights_lights);
        Switch poolLight = (Switch) table.findViewWithTag(506).findViewById(R.id.switch1);
        SeekBar path = (SeekBar) table.findViewWithTag(508).findViewById(R.id.seekBarDimmer);
        // Advances the main looper's clock by six seconds so the next status poll runs without a
        // real wait. Path at progress 4 is the top of its 25 % bar: 100 / 25 = 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Wait.until("the lights tab showing them on", 15, () -> poolLight.isChecked() && path.getProgress() == 4);

        LightPage.tab(screen, 1).findViewById(R.id.button_all_off).performClick();
        Wait.until("all lights off at the stand-in", 10, () -> screen.controller.getCircuitState(506) == 0
                && screen.controller.getCircuitState(507) == 0 && screen.controller.getCircuitState(508) == 0
                && screen.controller.getCircuitState(509) == 0);
    }

    @Test
    public void setSyncAndSwimShowTheirProgress() throws Exception {
        ProgressBar bar = (ProgressBar) colors.findViewById(R.id.progressBar);
        // The bar is hidden before any colour update has arrived.
        assertEquals(View.GONE, bar.getVisibility());
        List<String> seen = LightPage.afterEachColourUpdate(
                () -> bar.getVisibility() == View.VISIBLE ? bar.getProgress() + "/" + bar.getMax() : "hidden");
        int[] buttons = {R.id.button_color_set, R.id.button_color_sync, R.id.button_color_swim};
        for (int i = 0; i < buttons.length; i++) {
            // Commands follow the button order, so set sends 2, sync 3 and swim 4.
            int command = 2 + i;
            // Clearing before each click keeps the record to this button's updates. The list
            // object is still the one the callback appends to.
            seen.clear();
            colors.findViewById(buttons[i]).performClick();
            Wait.until("command " + command + " and its updates", 10,
                    () -> screen.controller.getLightCommand() == command && seen.contains("hidden"));
            // steps now 0..4 of 5, shown one ahead after the first; then (0, 0, 0) hides the bar
            assertEquals(Arrays.asList("0/5", "2/5", "3/5", "4/5", "5/5", "hidden"), seen);
        }
    }
}
