/*
 * Presses the four MagicStream buttons on tab 3 of page 4 in order and waits for the controller to
 * report each one's light command. setUp only opens the screen and the page, and the tab is taken
 * inside the test.
 */
package com.app.pentair.Pages.Light;

import android.os.Looper;
import android.view.View;

import com.app.pentair.R;
import com.app.pentair.Wait;
import com.app.pentair.WorkScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The MagicStream sub-page (fourth tab of the lights page 4): its commands are DefinitionsHelper.CMD_* - 1110. */
@RunWith(RobolectricTestRunner.class)
public class PageLightMagicStreamTest {
    private WorkScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = WorkScreen.open("controller.properties");
        screen.openPage(4);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void buttonsSendTheirCommands() throws Exception {
        View page = LightPage.tab(screen, 3);
        int[] buttons = {R.id.buttonThumper, R.id.buttonMode, R.id.buttonReset, R.id.buttonHold};
        for (int i = 0; i < buttons.length; i++) {
            // Thumper sends 18, Mode 19, Reset 20 and Hold 21.
            int command = 18 + i;
            // one command per two seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Without the idle above, this press would fall within two seconds of the previous one
            // and be dropped, as PageLightIntellibriteTest shows for Party and Romance.
            page.findViewById(buttons[i]).performClick();
            Wait.until("command " + command + " at the stand-in", 10, () -> screen.controller.getLightCommand() == command);
        }
    }
}
