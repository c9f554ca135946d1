/*
 * Checks the features page (page 3) against the controller described by controller.properties. It
 * opens that page, reads the label of each row in the features table and expects exactly Cleaner,
 * Waterfall and Air Blower in that order. For each row, the switch must first match the
 * controller's circuit state. It is then clicked twice, and the test waits each time until the
 * controller's circuit has flipped before checking the switch again.
 */
package com.app.pentair.Pages.Features;

import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.app.pentair.R;
import com.app.pentair.WorkScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The features page against the controller stand-in: one switch per feature circuit, each turning
 * its circuit on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class PageFeaturesTest {
    /**
     * Opened inside the test rather than in a setup method, so it stays null if opening fails.
     */
    private WorkScreen screen;

    @After
    public void tearDown() {
        // The null check keeps tearDown from throwing when WorkScreen.open failed before assigning
        // the field.
        if (screen != null) screen.close();
    }

    @Test
    public void eachSwitchTurnsItsCircuitOnAndOff() throws Exception {
        screen = WorkScreen.open("controller.properties");
        screen.openPage(3);
        LinearLayout table = screen.activity.findViewById(R.id.table_features);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            names.add(((TextView) table.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        assertEquals(Arrays.asList("Cleaner", "Waterfall", "Air Blower"), names);

        for (int i = 0; i < table.getChildCount(); i++) {
            // Each row's tag carries the circuit id that the controller is queried with.
            final int id = (Integer) table.getChildAt(i).getTag();
            final Switch sw = table.getChildAt(i).findViewById(R.id.switch1);
            // Any state above zero counts as on.
            final boolean wasOn = screen.controller.getCircuitState(id) > 0;
            assertEquals(names.get(i), wasOn, sw.isChecked());

            sw.performClick();
            // Clicking only sends a request, so this polls until the controller reports the
            // opposite state.
            WorkScreen.waitFor(names.get(i) + " switched", () -> (screen.controller.getCircuitState(id) > 0) != wasOn);
            assertEquals(!wasOn, sw.isChecked());

            // The second click restores the starting state, so each row is tested from the state
            // the config gave it.
            sw.performClick();
            WorkScreen.waitFor(names.get(i) + " switched back", () -> (screen.controller.getCircuitState(id) > 0) == wasOn);
            assertEquals(wasOn, sw.isChecked());
        }
    }
}
