/*
 * Checks the cool set point controls of the pool page when it is opened with
 * controller-cooling.properties, under which page 1 is a PagePoolExtended. The plus and minus
 * buttons and the reverse-running cool dial each change the controller's cool set point for body
 * 0, and the label that coolText reads must follow each change. The heat set point is checked
 * last, after all the cool changes.
 */
package com.app.pentair.Pages.Pool;

import android.widget.TextView;

import com.app.pentair.Controls.RoundBar;
import com.app.pentair.R;
import com.app.pentair.System.WorkPageManager;
import com.app.pentair.WorkScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.app.pentair.WorkScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PagePoolExtendedTest {
    private WorkScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = WorkScreen.open("controller-cooling.properties");
        screen.openPage(1);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    private String coolText() {
        return ((TextView) screen.activity.findViewById(R.id.labelActualSetPointCool)).getText().toString();
    }

    @Test
    public void dialAndButtonsChangeCoolSetPoint() throws Exception {
        assertTrue(WorkPageManager.get().getPage(1) instanceof PagePoolExtended);
        // the cool label and dial show the set point as soon as the page opens: + steps from it
        assertEquals("88\u00B0", coolText());
        // One step up from 88. The wait covers both the controller value and the label, so a
        // missing send or a missing redraw would each fail it.
        screen.activity.findViewById(R.id.imageCoolButtonPlus).performClick();
        waitFor("89 at the stand-in and on the page",
                () -> screen.controller.getCoolSetPoint(0) == 89 && coolText().equals("89\u00B0"));
        screen.activity.findViewById(R.id.imageCoolButtonMinus).performClick();
        // Two presses from 89 end at 87.
        screen.activity.findViewById(R.id.imageCoolButtonMinus).performClick();
        waitFor("87 at the stand-in and on the page",
                () -> screen.controller.getCoolSetPoint(0) == 87 && coolText().equals("87\u00B0"));

        // The cool dial runs the other way: progress 17 is 104 - 17 = 87, progress 30 is 74
        RoundBar dial = screen.activity.findViewById(R.id.roundControlCool);
        // Drags from progress 17 (87) through 25 (104 - 25 = 79) to 30 (74).
        WorkScreen.dragDial(dial, 17, 25, 30);
        waitFor("74 at the stand-in and on the page",
                () -> screen.controller.getCoolSetPoint(0) == 74 && coolText().equals("74\u00B0"));
        // The cool changes leave the heat set point for body 0 at 82.
        assertEquals(82, screen.controller.getHeatSetPoint(0));
    }
}
