/*
 * Checks the pool page (page 1): the heat set point by buttons and dial, the pool circuit button,
 * and the heat mode bar under several equipment setups chosen by property changes passed to
 * WorkScreen.open. Each test opens its own screen, mostly through openPool. setEachMode and button
 * find the bottom bar's PentMaterialButtons by label text, tap them, and wait for the controller
 * and PentSystem's pool config to agree on the mode. One test builds a
 * PoolSolarHeaterCommandController directly, without opening a page.
 */
package com.app.pentair.Pages.Pool;

import android.text.Layout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pentair.Controls.PentMaterialButton;
import com.app.pentair.Controls.RoundBar;
import com.app.pentair.R;
import com.app.pentair.System.IHeaterCommandController;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.System.PoolSolarHeaterCommandController;
import com.app.pentair.WorkScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.app.pentair.WorkScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PagePoolTest {
    private WorkScreen screen;

    @After
    public void tearDown() {
        // screen is still null if a test failed before opening it.
        if (screen != null) screen.close();
    }

    /**
     * Changes such as "solar=false" go to WorkScreen.open along with the file name.
     */
    private void openPool(String file, String... changes) throws Exception {
        screen = WorkScreen.open(file, changes);
        screen.openPage(1);
    }

    /**
     * Generic, so callers get their own view type without a cast. A wrong type fails at the
     * caller's assignment.
     */
    private <T extends View> T view(int id) {
        return screen.activity.findViewById(id);
    }

    private String setPointText() {
        return ((TextView) view(R.id.labelActualSetPoint)).getText().toString();
    }

    @Test
    public void dialAndButtonsChangeHeatSetPoint() throws Exception {
        openPool("controller.properties");
        // Under controller.properties, body 0's heat set point starts at 82.
        waitFor("set point shown", () -> setPointText().equals("82\u00B0"));

        view(R.id.imageHeatButtonPlus).performClick();
        waitFor("83 at the stand-in and on the page",
                () -> screen.controller.getHeatSetPoint(0) == 83 && setPointText().equals("83\u00B0"));
        view(R.id.imageHeatButtonMinus).performClick();
        view(R.id.imageHeatButtonMinus).performClick();
        waitFor("81 at the stand-in and on the page",
                () -> screen.controller.getHeatSetPoint(0) == 81 && setPointText().equals("81\u00B0"));

        // Dragged from 81 (progress 41) down to 60 (progress 20); only the lift sends it
        RoundBar dial = view(R.id.roundControl);
        // On this dial the set point is the progress plus 40, so 81 is 41, 30 on the way is 70,
        // and 60 is 20.
        WorkScreen.dragDial(dial, 41, 30, 20);
        waitFor("60 at the stand-in and on the page",
                () -> screen.controller.getHeatSetPoint(0) == 60 && setPointText().equals("60\u00B0"));
        // After the controller's answer comes back, the dial stays where it was released.
        assertEquals(20, dial.getProgress());
    }

    @Test
    public void poolButtonSwitchesPoolCircuit() throws Exception {
        openPool("controller.properties");
        PentMaterialButton pool = button(R.id.upperBar, "Pool");
        TextView label = view(R.id.labelTemp);
        assertEquals("Pool temperature", label.getText().toString());

        // The Pool button toggles circuit 505. While it is off, the label reads as the last
        // temperature.
        pool.performClick();
        waitFor("pool off", () -> screen.controller.getCircuitState(505) == 0
                && label.getText().toString().equals("Last Pool temperature"));
        assertTrue(!pool.isSelected());

        pool.performClick();
        waitFor("pool on", () -> screen.controller.getCircuitState(505) == 1
                && label.getText().toString().equals("Pool temperature"));
        assertTrue(pool.isSelected());
    }

    @Test
    public void heaterBarSetsOffAndHeater() throws Exception {
        openPool("controller.properties", "solar=false");
        // With solar off the bar holds only Off and Heater, which send modes 0 and 3.
        setEachMode(new int[]{R.string.off, R.string.heater}, new int[]{0, 3});
    }

    @Test
    public void solarCommandControllerSendsEachButtonsMode() throws Exception {
        screen = WorkScreen.open("controller.properties");
        // Built outside any page, so its sendCommand alone must reach the controller.
        IHeaterCommandController solar = new PoolSolarHeaterCommandController();
        solar.sendCommand(PoolConfig2.HEAT_BUTTON_MODE_SOLAR_ONLY);
        waitFor("solar only", () -> screen.controller.getHeatMode(0) == PoolConfig2.HEAT_MODE_SOLARONLY);
        solar.sendCommand(PoolConfig2.HEAT_BUTTON_MODE_SOLAR_PREF);
        waitFor("solar preferred", () -> screen.controller.getHeatMode(0) == PoolConfig2.HEAT_MODE_SOLAR);
    }

    @Test
    public void solarBarSetsEachSolarMode() throws Exception {
        openPool("controller.properties");
        // With the default setup the bar has four buttons, which send 0, 3, 2 and 1 in bar order.
        setEachMode(new int[]{R.string.off, R.string.heater, R.string.solar_pref_two_lines, R.string.solar_only_two_lines},
                new int[]{0, 3, 2, 1});
    }

    @Test
    public void heatPumpBarSetsEachHeatPumpMode() throws Exception {
        // heatPump with solar off gives a four-button bar with the same mode numbers as the solar
        // bar.
        openPool("controller.properties", "solar=false", "heatPump=true");
        setEachMode(new int[]{R.string.off, R.string.heater, R.string.hpump_pref_two_lines, R.string.hpump},
                new int[]{0, 3, 2, 1});
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h780dp")
    public void hybridBarSetsEachHybridMode() throws Exception {
        openPool("controller.properties", "hybrid=true");
        // at 360 dp, with real text measures, each label breaks only between words and fits its button
        LinearLayout bar = view(R.id.bottomBar);
        // Waits until the last button has a text layout, so that every button's getLayout below is
        // non-null.
        waitFor("bar laid out", () -> ((Button) bar.getChildAt(bar.getChildCount() - 1)).getLayout() != null);
        for (int i = 0; i < bar.getChildCount(); i++) {
            Button b = (Button) bar.getChildAt(i);
            Layout label = b.getLayout();
            // Each line after the first must begin just after a whitespace character, so no word
            // is split across lines.
            for (int line = 1; line < label.getLineCount(); line++) {
                assertTrue(b.getText() + ", line " + line,
                        Character.isWhitespace(label.getText().charAt(label.getLineStart(line) - 1)));
            }
            // The label's text height must not exceed the button's height.
            assertTrue(b.getText() + " fits", label.getHeight() <= b.getHeight());
        }
        // The hybrid bar, in order, sends 0, 2, 3, 1 and 5.
        setEachMode(new int[]{R.string.off, R.string.gas_only, R.string.hpump_pref_two_lines, R.string.Hybrid, R.string.Dual},
                new int[]{0, 2, 3, 1, 5});
    }

    /**
     * Taps each heat bar button in turn (the bar holds exactly these): the stand-in takes its mode,
     * only that button shows selected, and the set point dial shows unless the mode is off.
     */
    private void setEachMode(int[] labels, int[] modes) {
        LinearLayout bar = view(R.id.bottomBar);
        // Fails at once if the bar holds more or fewer buttons than there are labels.
        assertEquals(labels.length, bar.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            final int mode = modes[i];
            PentMaterialButton b = button(R.id.bottomBar, screen.activity.getString(labels[i]));
            b.performClick();
            // Both the controller and the app's own pool config must hold the mode before the
            // selection is checked.
            waitFor("mode " + mode, () -> screen.controller.getHeatMode(0) == mode
                    && PentSystem.get().getPoolConfig().getM_PoolHeatMode() == mode);
            for (int j = 0; j < bar.getChildCount(); j++) {
                // Only the button just tapped may be selected.
                assertEquals("button " + j + " after mode " + mode, bar.getChildAt(j) == b, bar.getChildAt(j).isSelected());
            }
            // The set point dial hides only for mode 0.
            assertEquals(mode == 0 ? View.GONE : View.VISIBLE, view(R.id.roundControl).getVisibility());
        }
    }

    private PentMaterialButton button(int barId, String text) {
        LinearLayout bar = view(barId);
        for (int i = 0; i < bar.getChildCount(); i++) {
            PentMaterialButton b = (PentMaterialButton) bar.getChildAt(i);
            if (b.getText().toString().equals(text)) return b;
        }
        // The failure message lists the bar's texts to show what was found instead.
        throw new AssertionError("no button " + text + " in " + WorkScreen.texts(bar));
    }
}
