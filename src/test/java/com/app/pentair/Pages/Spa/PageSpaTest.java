/*
 * Robolectric tests for the spa page, page 2 of a WorkScreen opened from a controller properties
 * file with optional property overrides. Each test taps the page's buttons or drags its dial, then
 * waits until both screen.controller and the page's labels show the new value. Index 1 of the
 * controller's heat and cool set points moves with the spa controls, and index 0 is checked to
 * stay put. The four heat bar tests differ only in the overrides that decide which buttons the bar
 * holds, and they share the checks in setEachMode. tearDown closes whatever screen a test opened.
 */
package com.app.pentair.Pages.Spa;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pentair.Controls.PentMaterialButton;
import com.app.pentair.Controls.RoundBar;
import com.app.pentair.R;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.System.WorkPageManager;
import com.app.pentair.WorkScreen;
import com.app.pentair.messages.MSG_POOL_GETCTLRCONFIG;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.app.pentair.WorkScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageSpaTest {
    /**
     * Set only by openSpa, so it stays null in the test that builds a PoolConfig2 directly.
     */
    private WorkScreen screen;

    @After
    public void tearDown() {
        // The null check covers that test; closing after every test, even a failed one, keeps one
        // test's screen from carrying into the next.
        if (screen != null) screen.close();
    }

    /**
     * Each entry in changes is a property line such as "solar=false", passed on to WorkScreen.open
     * with the file name.
     */
    private void openSpa(String file, String... changes) throws Exception {
        screen = WorkScreen.open(file, changes);
        screen.openPage(2);
    }

    /**
     * The generic return lets callers assign straight to TextView, RoundBar or LinearLayout; a
     * view of another type fails at that assignment with a ClassCastException.
     */
    private <T extends View> T view(int id) {
        return screen.activity.findViewById(id);
    }

    private String setPointText() {
        return ((TextView) view(R.id.labelActualSetPointSpa)).getText().toString();
    }

    @Test
    public void dialAndButtonsChangeSpaSetPoint() throws Exception {
        openSpa("controller.properties");
        waitFor("set point shown", () -> setPointText().equals("100\u00B0"));

        // Each tap moves the spa set point by one degree, so 100 becomes 101, and two minus taps
        // then give 99.
        view(R.id.imageSpaHeatButtonPlus).performClick();
        waitFor("101 at the stand-in and on the page",
                () -> screen.controller.getHeatSetPoint(1) == 101 && setPointText().equals("101\u00B0"));
        // Both taps go out before the wait, which checks only the final 99, so both must reach the
        // controller.
        view(R.id.imageSpaHeatButtonMinus).performClick();
        view(R.id.imageSpaHeatButtonMinus).performClick();
        waitFor("99 at the stand-in and on the page",
                () -> screen.controller.getHeatSetPoint(1) == 99 && setPointText().equals("99\u00B0"));

        // Dragged from 99 (progress 59) down to 70 (progress 30); only the lift sends it
        RoundBar dial = view(R.id.roundControlSpa);
        // The numbers in the comment above put progress at degrees minus 40, so the middle step 45
        // stands for 85.
        WorkScreen.dragDial(dial, 59, 45, 30);
        waitFor("70 at the stand-in and on the page",
                () -> screen.controller.getHeatSetPoint(1) == 70 && setPointText().equals("70\u00B0"));
        // 82 is the pool's set point from the file, unchanged by every spa change above.
        assertEquals(82, screen.controller.getHeatSetPoint(0));
    }

    @Test
    public void coolingHeatPumpAddsTheSpaCoolSetPoint() throws Exception {
        // The override sets the spa cool set point that the label must show before any tap.
        openSpa("controller-cooling.properties", "spaCoolSetPoint=90");
        // Checking the page class first means a wrong page choice fails here, not later as a
        // missing view.
        assertTrue(WorkPageManager.get().getPage(2) instanceof PageSpaExtended);
        TextView cool = view(R.id.labelSpaActualSetPointCool);
        waitFor("cool set point shown", () -> cool.getText().toString().equals("90\u00B0"));

        view(R.id.imageSpaCoolButtonPlus).performClick();
        waitFor("91 at the stand-in and on the page",
                () -> screen.controller.getCoolSetPoint(1) == 91 && cool.getText().toString().equals("91\u00B0"));
        view(R.id.imageSpaCoolButtonMinus).performClick();
        view(R.id.imageSpaCoolButtonMinus).performClick();
        waitFor("89 at the stand-in and on the page",
                () -> screen.controller.getCoolSetPoint(1) == 89 && cool.getText().toString().equals("89\u00B0"));
        // The pool cool set point stays at 88 while the spa one moves from 90 to 89.
        assertEquals(88, screen.controller.getCoolSetPoint(0));
    }

    @Test
    public void coolSetPointsReadMinusOneBeforeTheFirstStatus() {
        // The config is built from an empty QUERY message and gets no status, so both getters read
        // their initial value.
        PoolConfig2 config = new PoolConfig2(0, MSG_POOL_GETCTLRCONFIG.QUERY((short) 0));
        assertEquals(-1, config.getM_PoolCoolSetPoint());
        assertEquals(-1, config.getM_SpaCoolPoint());
    }

    @Test
    public void spaButtonSwitchesSpaCircuit() throws Exception {
        openSpa("controller.properties");
        PentMaterialButton spa = button(R.id.upperBarSpa, "Spa");
        TextView label = view(R.id.labelTempSpa);
        // The spa circuit starts off, so the label names the last measured temperature.
        assertEquals("Last Spa temperature", label.getText().toString());

        spa.performClick();
        // Circuit 500 is the one the spa button switches; the label drops "Last" once it is on.
        waitFor("spa on", () -> screen.controller.getCircuitState(500) == 1
                && label.getText().toString().equals("Spa temperature"));
        assertTrue(spa.isSelected());

        spa.performClick();
        waitFor("spa off", () -> screen.controller.getCircuitState(500) == 0
                && label.getText().toString().equals("Last Spa temperature"));
        assertTrue(!spa.isSelected());
    }

    @Test
    public void heaterBarSetsOffAndHeater() throws Exception {
        // With solar off the bar holds only off and heater, which map to modes 0 and 3.
        openSpa("controller.properties", "solar=false");
        setEachMode(new int[]{R.string.off, R.string.heater}, new int[]{0, 3});
    }

    @Test
    public void solarBarSetsEachSolarMode() throws Exception {
        openSpa("controller.properties");
        // labels[i] pairs with modes[i]: solar preferred is mode 2 and solar only is mode 1.
        setEachMode(new int[]{R.string.off, R.string.heater, R.string.solar_pref_two_lines, R.string.solar_only_two_lines},
                new int[]{0, 3, 2, 1});
    }

    @Test
    public void heatPumpBarSetsEachHeatPumpMode() throws Exception {
        openSpa("controller.properties", "solar=false", "heatPump=true");
        setEachMode(new int[]{R.string.off, R.string.heater, R.string.hpump_pref_two_lines, R.string.hpump},
                new int[]{0, 3, 2, 1});
    }

    @Test
    public void hybridBarSetsEachHybridMode() throws Exception {
        openSpa("controller.properties", "hybrid=true");
        // This bar numbers its modes differently from the others: gas only is 2, heat pump
        // preferred 3, hybrid 1 and dual 5.
        setEachMode(new int[]{R.string.off, R.string.gas_only, R.string.hpump_pref_two_lines, R.string.Hybrid, R.string.Dual},
                new int[]{0, 2, 3, 1, 5});
    }

    /**
     * Taps each heat bar button in turn (the bar holds exactly these): the stand-in's spa takes its
     * mode, the pool keeps its own, only that button shows selected, and the dial shows unless off.
     */
    private void setEachMode(int[] labels, int[] modes) {
        LinearLayout bar = view(R.id.bottomBarSpa);
        assertEquals(labels.length, bar.getChildCount());
        // The pool's mode is taken before any tap so the final check can show that no spa tap
        // reached index 0.
        int poolMode = screen.controller.getHeatMode(0);
        for (int i = 0; i < labels.length; i++) {
            // A final copy so the lambda below can capture this iteration's mode.
            final int mode = modes[i];
            PentMaterialButton b = button(R.id.bottomBarSpa, screen.activity.getString(labels[i]));
            b.performClick();
            // The wait needs both the controller's spa mode and the spa mode held in PentSystem's
            // PoolConfig to match.
            waitFor("mode " + mode, () -> screen.controller.getHeatMode(1) == mode
                    && PentSystem.get().getPoolConfig().getM_SpaHeatMode() == mode);
            for (int j = 0; j < bar.getChildCount(); j++) {
                // Each child must be selected exactly when it is the button just tapped, so a
                // button left selected from an earlier tap fails here.
                assertEquals("button " + j + " after mode " + mode, bar.getChildAt(j) == b, bar.getChildAt(j).isSelected());
            }
            // Mode 0 hides the dial with GONE; every other mode shows it.
            assertEquals(mode == 0 ? View.GONE : View.VISIBLE, view(R.id.roundControlSpa).getVisibility());
        }
        assertEquals(poolMode, screen.controller.getHeatMode(0));
    }

    /**
     * Returns the first child whose text matches; every child is cast to PentMaterialButton, and
     * the error lists the bar's texts when none matches.
     */
    private PentMaterialButton button(int barId, String text) {
        LinearLayout bar = view(barId);
        for (int i = 0; i < bar.getChildCount(); i++) {
            PentMaterialButton b = (PentMaterialButton) bar.getChildAt(i);
            if (b.getText().toString().equals(text)) return b;
        }
        throw new AssertionError("no button " + text + " in " + WorkScreen.texts(bar));
    }
}
