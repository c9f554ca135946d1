/*
 * Checks the schedule page (page 7) against the controller's schedule list: its rows, adding,
 * editing and saving, saving unchanged, and deleting by long press. setUp waits for three rows, so
 * every test starts from the same three events. The controller returns schedules as int arrays
 * whose first entry is the event id, and schedule finds one by that id. Editing goes through a
 * ViewSwitcher, where child 1 is the editor and child 0 is the list.
 */
package com.app.pentair.Pages.Schedule;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.app.pentair.R;
import com.app.pentair.WorkScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageScheduleTest {
    private WorkScreen screen;
    private LinearLayout table;

    @Before
    public void setUp() throws Exception {
        screen = WorkScreen.open("controller.properties");
        table = (LinearLayout) screen.activity.findViewById(R.id.scheduleTable);
        screen.openPage(7);
        // controller.properties holds three events.
        WorkScreen.waitFor("schedule rows", () -> table.getChildCount() == 3);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void listShowsTheStandInsSchedulesByStartTime() {
        // Rows are ordered by start time: 8:00 AM, 6:00 PM, then 8:00 PM.
        assertEquals(Arrays.asList("Pool", "Every day", "8:00 AM", " - ", "5:00 PM", "Heat command", ": ",
                "Solar preferred"), WorkScreen.texts(table.getChildAt(0)));
        assertEquals(Arrays.asList("Spa", "Sa Su", "6:00 PM", " - ", "7:00 PM", "Heat command", ": ",
                "Heater:100° F"), WorkScreen.texts(table.getChildAt(1)));
        assertEquals(Arrays.asList("Pool Light", "Mo Tu We Th Fr", "8:00 PM", " - ", "10:00 PM", "Command", ": ",
                "On"), WorkScreen.texts(table.getChildAt(2)));
    }

    @Test
    public void addButtonCreatesAnEventOnTop() {
        screen.activity.findViewById(R.id.floatingActionButton).performClick();
        WorkScreen.waitFor("new row", () -> table.getChildCount() == 4);

        assertEquals(4, screen.controller.getSchedules().size());
        // The new event takes id 4 on circuit 505, from 480 to 1020 minutes (8:00 AM to 5:00 PM),
        // with day value 127, which the first row shows as every day.
        assertArrayEquals(new int[]{4, 505, 480, 1020, 127, 0, 4, 70}, screen.controller.getSchedules().get(3));
        // Each row's tag is its event id, so this confirms that the new event is the top row.
        assertEquals(4, table.getChildAt(0).getTag());
        assertEquals("Pool", WorkScreen.texts(table.getChildAt(0)).get(0));
    }

    @Test
    public void editingAndSavingChangesTheEvent() {
        View row = table.getChildAt(2);   // Pool Light, id 2
        row.performClick();
        ViewSwitcher switcher = (ViewSwitcher) screen.activity.findViewById(R.id.editSwitcher);
        // Tapping a row switches to the editor, child 1.
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.viewHeatCommand).getVisibility());

        // Spa (list: Pool, Spa, Jets, ...), which shows the heat rows
        spinner(R.id.spinnerCircuit).setSelection(1);
        // Lets the spinner's selection handling run so that the heat rows appear before the check.
        WorkScreen.idle();
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.viewHeatCommand).getVisibility());
        spinner(R.id.spinnerHeatCommand).setSelection(4);     // Solar only
        spinner(R.id.spinnerChangeHeatPoint).setSelection(0); // Yes
        // Index 62 is 102° F, so the list starts at 40° F.
        spinner(R.id.spinnerHeatSetPoint).setSelection(62);   // 102° F
        TimePicker start = (TimePicker) screen.activity.findViewById(R.id.pickerStart);
        start.setHour(6);
        start.setMinute(15);
        TimePicker stop = (TimePicker) screen.activity.findViewById(R.id.pickerStop);
        stop.setHour(7);
        stop.setMinute(45);
        LinearLayout days = (LinearLayout) screen.activity.findViewById(R.id.dayBar);
        days.getChildAt(0).performClick();   // Mo off
        days.getChildAt(5).performClick();   // Sa on
        screen.activity.findViewById(R.id.buttonSaveEdit).performClick();

        // Id 2 is now on circuit 500, starting at 6 * 60 + 15 = 375 minutes and stopping at 7 * 60
        // + 45 = 465 minutes, with day value 62 for Tu to Sa, followed by 2, 1 and set point 102.
        int[] expected = {2, 500, 375, 465, 62, 2, 1, 102};
        WorkScreen.waitFor("event saved", () -> Arrays.equals(expected, schedule(2)));
        assertEquals(0, switcher.getDisplayedChild());
        // Saving returns to the list and reloads it. At 6:15 AM the edited event now sorts first.
        WorkScreen.waitFor("list reloaded", () -> table.getChildCount() == 3);
        assertEquals(Arrays.asList("Spa", "Tu We Th Fr Sa", "6:15 AM", " - ", "7:45 AM", "Heat command", ": ",
                "Solar only:102° F"), WorkScreen.texts(table.getChildAt(0)));
    }

    @Test
    public void savingUnchangedKeepsTheEvent() {
        table.getChildAt(0).performClick();   // Pool, id 1: solar preferred
        // The editor opens on the event's own heat command.
        assertEquals("Solar preferred", spinner(R.id.spinnerHeatCommand).getSelectedItem());
        screen.activity.findViewById(R.id.buttonSaveEdit).performClick();
        WorkScreen.waitFor("list reloaded", () -> table.getChildCount() == 3);
        // the set point (last) goes unused with flags 0
        assertArrayEquals(new int[]{1, 505, 480, 1020, 127, 0, 2}, Arrays.copyOf(schedule(1), 7));
    }

    @Test
    public void longPressAndOkDeletesTheEvent() {
        View row = table.getChildAt(1);   // Spa, id 3
        // pressed past the long press timeout and released: the press is not also a tap
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the looper clock holds the press past the long press timeout, with 200 ms to
        // spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        WorkScreen.idle();
        // Still on the list, so the release did not also open the editor.
        assertEquals(0, ((ViewSwitcher) screen.activity.findViewById(R.id.editSwitcher)).getDisplayedChild());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WorkScreen.idle();

        // The row leaves the table at once, while the controller's list is waited for below.
        assertEquals(2, table.getChildCount());
        WorkScreen.waitFor("event deleted", () -> screen.controller.getSchedules().size() == 2);
        // schedule gives null when no entry has that id.
        assertTrue(schedule(3) == null);
    }

    private Spinner spinner(int id) {
        return (Spinner) screen.activity.findViewById(id);
    }

    private int[] schedule(int id) {
        List<int[]> schedules = screen.controller.getSchedules();
        for (int[] e : schedules) {
            // Entry 0 of each array is the event id.
            if (e[0] == id) return e;
        }
        return null;
    }
}
