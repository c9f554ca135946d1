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
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IntelliBrite sub-page (third tab of the lights page 4): a mode button sends its mode (5..17)
 * and blinks while the stand-in's colour updates (12504, now 0..2 of 3) run.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLightIntellibriteTest {
    private WorkScreen screen;
    private View page;

    @Before
    public void setUp() throws Exception {
        screen = WorkScreen.open("controller.properties");
        screen.openPage(4);
        page = LightPage.tab(screen, 2);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void modeButtonBlinksWhileTheUpdateRuns() throws Exception {
        View party = page.findViewById(R.id.buttonParty);
        List<String> seen = LightPage.afterEachColourUpdate(() -> blinking(party));
        party.performClick();
        Wait.until("Party's updates", 10, () -> screen.controller.getLightCommand() == 5 && seen.size() == 4);
        // now 0 and 1 of 3 blink, the last step stops it; the closing (0, 0, 0) leaves it so
        assertEquals(Arrays.asList("blinking", "blinking", "steady", "steady"), seen);
    }

    @Test
    public void pressesWithinTwoSecondsAreDropped() throws Exception {
        View party = page.findViewById(R.id.buttonParty);
        View romance = page.findViewById(R.id.buttonRomance);
        List<String> seen = LightPage.afterEachColourUpdate(() -> blinking(party) + " " + blinking(romance));
        party.performClick();
        romance.performClick();
        // Romance would have reached the stand-in right after Party, before Party's updates
        Wait.until("Party's updates", 10, () -> seen.size() == 4);
        assertEquals(5, screen.controller.getLightCommand());
        assertEquals("steady steady", seen.get(3));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        romance.performClick();
        Wait.until("Romance at the stand-in", 10, () -> screen.controller.getLightCommand() == 6);
    }

    private static String blinking(View button) {
        return button.getAnimation() != null ? "blinking" : "steady";
    }
}
