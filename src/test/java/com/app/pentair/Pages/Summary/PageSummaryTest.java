/*
 * Robolectric tests for page 0. Each test opens a WorkScreen from a properties file and reads
 * TextViews by id through text. The circuit tests reach the circuits sub-page with buttonCircuits,
 * and find each circuit's button by its label inside the cells of circuitTable. tap clears the
 * screen's received messages before clicking, so a later hasReceived check can only match what
 * that tap caused. tearDown closes the screen.
 */
package com.app.pentair.Pages.Summary;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The summary page against the controller stand-in: the main sub-page shows its status, the
 * circuits sub-page lists its circuits and switches them.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSummaryTest {
    private WorkScreen screen;

    @After
    public void tearDown() {
        if (screen != null) screen.close();
    }

    @Test
    public void mainSubPageShowsTheStatus() throws Exception {
        // The freezeMode=1 override is what makes the freeze row read "Enabled".
        screen = WorkScreen.open("controller.properties", "freezeMode=1");
        screen.openPage(0);

        assertEquals("75°", text(R.id.text_air_temperature_value));
        // the pool circuit is on, the spa circuit off: its temperature is the last one measured
        assertEquals("80°", text(R.id.text_pool_temperature_value));
        assertEquals("96° (last)", text(R.id.text_spa_temperature_value));
        assertEquals("82°", text(R.id.text_pool_setpoint_value));
        assertEquals("100°", text(R.id.text_spa_setpoint_value));
        // pool mode 2 with solar present, spa mode 3
        assertEquals("Solar preferred", text(R.id.text_pool_heatmode_value));
        assertEquals("Heater", text(R.id.text_spa_heatmode_value));
        assertEquals("Enabled", text(R.id.text_freeze_mode_value));
        // side remotes off from the start: a first false still shows
        assertEquals("Disabled", text(R.id.text_spa_sideremote_value));
        // pH and ORP share one label, joined by " / ".
        assertEquals("7.45 / 650", text(R.id.text_ph_orp_value));
        // no cooling heat pump: the plain layout, without a cool set point
        assertNull(screen.activity.findViewById(R.id.text_pool_cool_setpoint_value));
    }

    @Test
    public void coolingHeatPumpShowsTheExtendedMainSubPage() throws Exception {
        screen = WorkScreen.open("controller-cooling.properties");
        screen.openPage(0);

        // assertNotNull comes first so a missing view fails plainly instead of as a
        // NullPointerException inside text.
        assertNotNull(screen.activity.findViewById(R.id.text_pool_cool_setpoint_value));
        assertEquals("88°", text(R.id.text_pool_cool_setpoint_value));
        assertEquals("82°", text(R.id.text_pool_setpoint_value));
        // pool mode 1 with a heat pump present
        assertEquals("Heat pump", text(R.id.text_pool_heatmode_value));
    }

    @Test
    public void circuitsSubPageListsAndSwitchesCircuits() throws Exception {
        screen = WorkScreen.open("controller.properties");
        screen.openPage(0);
        // The table is read only after idle returns, so it holds the rows the tap produced.
        screen.activity.findViewById(R.id.buttonCircuits).performClick();
        WorkScreen.idle();

        // The expected order is the child order of circuitTable.
        assertEquals(Arrays.asList("Pool", "Spa", "Jets", "Cleaner", "Waterfall", "Air Blower",
                "Pool Light", "Spa Light", "Path Lights", "Colour Swim"), circuitNames());

        Button cleaner = circuit("Cleaner");
        tap(cleaner);
        // Circuit 502 is the one the Cleaner button switches; the wait also needs message 12500
        // among those received since tap cleared them.
        WorkScreen.waitFor("cleaner on", () -> screen.controller.getCircuitState(502) == 1 && screen.hasReceived(12500));
        // A circuit that is on takes the accent tint, and one that is off takes LTGRAY.
        assertEquals(color(R.color.colorAccent), cleaner.getBackgroundTintList().getDefaultColor());

        // the page knows the circuit is on now, so the next tap switches it off
        tap(cleaner);
        WorkScreen.waitFor("cleaner off", () -> screen.controller.getCircuitState(502) == 0 && screen.hasReceived(12500));
        assertEquals(Color.LTGRAY, cleaner.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void switchingTheSpaOnDropsTheLastMark() throws Exception {
        screen = WorkScreen.open("controller.properties");
        screen.openPage(0);
        screen.activity.findViewById(R.id.buttonCircuits).performClick();
        WorkScreen.idle();

        tap(circuit("Spa"));
        WorkScreen.waitFor("spa on", () -> screen.controller.getCircuitState(500) == 1 && screen.hasReceived(12500));
        screen.activity.findViewById(R.id.buttonSummary).performClick();
        WorkScreen.idle();

        // Compared with "96° (last)" before the switch, only the suffix goes; the measured value
        // is the same.
        assertEquals("96°", text(R.id.text_spa_temperature_value));
    }

    /**
     * Casts the view, so an id that is missing or not a TextView fails here.
     */
    private String text(int id) {
        return ((TextView) screen.activity.findViewById(id)).getText().toString();
    }

    /**
     * Passing a null theme resolves the colour from resources alone.
     */
    private int color(int id) {
        return screen.activity.getResources().getColor(id, null);
    }

    /**
     * Without clearReceived, the message from the first Cleaner tap would satisfy the second wait
     * before the off command went out.
     */
    private void tap(Button button) {
        screen.clearReceived();
        button.performClick();
        WorkScreen.idle();
    }

    /**
     * Collects one button per child cell of circuitTable, in child order; a cell without
     * buttonCircuitState would add null.
     */
    private List<Button> circuitButtons() {
        LinearLayout table = screen.activity.findViewById(R.id.circuitTable);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);
            buttons.add((Button) cell.findViewById(R.id.buttonCircuitState));
        }
        return buttons;
    }

    private List<String> circuitNames() {
        List<String> names = new ArrayList<>();
        for (Button b : circuitButtons()) {
            names.add(b.getText().toString());
        }
        return names;
    }

    /**
     * Returns the first button whose label matches, so with duplicate labels only the first can be
     * tapped.
     */
    private Button circuit(String name) {
        for (Button b : circuitButtons()) {
            if (b.getText().toString().equals(name)) return b;
        }
        throw new AssertionError("no circuit " + name);
    }
}
