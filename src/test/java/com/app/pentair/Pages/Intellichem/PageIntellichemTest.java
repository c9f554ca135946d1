package com.app.pentair.Pages.Intellichem;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.pentair.R;
import com.app.pentair.Wait;
import com.app.pentair.WorkScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The chemistry page (6) against a controller with a chemistry controller and a chlorinator. */
@RunWith(RobolectricTestRunner.class)
public class PageIntellichemTest {
    private WorkScreen screen;

    @After
    public void tearDown() {
        if (screen != null) screen.close();
    }

    private void open(String... changes) throws Exception {
        screen = WorkScreen.open("controller.properties", changes);
        screen.clearReceived();
        screen.openPage(6);
        // the page asks for the chemistry data (12593) when shown; until its answer, it shows the
        // values an earlier test left in the shared config
        Wait.until("chemistry values", 10, () -> screen.hasReceived(12593) && "7.45".equals(text(R.id.textViewPHValue)));
    }

    @Test
    public void setPointsStepAndValuesShow() throws Exception {
        open();
        assertEquals("650", text(R.id.textViewORPValue));
        assertEquals("3200", text(R.id.textViewSaltValue));
        assertEquals(4, bar(R.id.seekBarPH).getProgress());
        assertEquals(5, bar(R.id.seekBarORP).getProgress());
        // saturation index -0.10 from the stand-in's pH, temperature, calcium and alkalinity
        assertEquals("-0.10", text(R.id.textViewWaterValue));
        assertEquals(screen.activity.getString(R.string.Ideal), text(R.id.textViewBalanceDescriptionValue));
        assertEquals("7.6", text(R.id.textPHSetPointValue));
        assertEquals("700", text(R.id.textORPSetPointValue));

        click(R.id.buttonPHMinus);
        assertEquals("7.5", text(R.id.textPHSetPointValue));
        Wait.until("pH set point down", 10, () -> screen.controller.getPhSetPoint() == 750);
        click(R.id.buttonPHPlus);
        Wait.until("pH set point up", 10, () -> screen.controller.getPhSetPoint() == 760);
        // the answer to the first step may still come in and show 7.5 until the next one does
        Wait.until("pH set point shown", 10, () -> "7.6".equals(text(R.id.textPHSetPointValue)));

        click(R.id.buttonORPPlus);
        Wait.until("ORP set point up", 10, () -> screen.controller.getOrpSetPoint() == 710);
        Wait.until("ORP set point shown", 10, () -> "710".equals(text(R.id.textORPSetPointValue)));
        click(R.id.buttonORPMinus);
        Wait.until("ORP set point down", 10, () -> screen.controller.getOrpSetPoint() == 700);
        Wait.until("ORP set point shown", 10, () -> "700".equals(text(R.id.textORPSetPointValue)));
        assertEquals(650, Integer.parseInt(text(R.id.textViewORPValue)));
    }

    @Test
    public void setPointsStopAtTheirLimits() throws Exception {
        open("orpSetPoint=400");
        // 760 is the top of the pH range and 400 the bottom of the ORP range
        click(R.id.buttonPHPlus);
        click(R.id.buttonORPMinus);
        assertEquals("7.6", text(R.id.textPHSetPointValue));
        assertEquals("400", text(R.id.textORPSetPointValue));
        // the steps still go out, unchanged; a later step moves from the limit
        click(R.id.buttonORPPlus);
        Wait.until("ORP set point up", 10, () -> screen.controller.getOrpSetPoint() == 410);
        assertEquals(760, screen.controller.getPhSetPoint());
    }

    @Test
    public void highSaturationShowsScaling() throws Exception {
        // pH 8.2 lifts the stand-in's saturation index to +0.65, above the +0.50 band
        screen = WorkScreen.open("controller.properties", "ph=820");
        screen.openPage(6);
        Wait.until("chemistry values", 10, () -> "8.20".equals(text(R.id.textViewPHValue)));
        assertEquals("+0.65", text(R.id.textViewWaterValue));
        assertEquals(screen.activity.getString(R.string.Scaling), text(R.id.textViewBalanceDescriptionValue));
    }

    private void click(int id) {
        screen.activity.findViewById(id).performClick();
        WorkScreen.idle();
    }

    private ProgressBar bar(int id) {
        return (ProgressBar) screen.activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) screen.activity.findViewById(id)).getText().toString();
    }
}
