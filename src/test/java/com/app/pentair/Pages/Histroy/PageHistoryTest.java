/*
 * Drives the history page (page 8) through its span spinner and touch gestures, then checks which
 * time window the controller was asked for and what the page drew. setUp opens the screen and
 * takes the page and the shared GraphViewContainer from WorkPageManager. Every test first calls
 * waitShown, which polls until the controller's requested window, the shared config's
 * HistoryUpdateInfo and the page's TimeLine all start at the expected time. touch builds
 * multi-finger MotionEvents and feeds them to the graph, pinch strings them into a two-finger
 * gesture, and assertUsage turns the controller's runs into expected percentage ranges.
 */
package com.app.pentair.Pages.Histroy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pentair.Controls.UsageBar;
import com.app.pentair.R;
import com.app.pentair.System.HistoryUpdateInfo;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.TimeLine;
import com.app.pentair.System.WorkPageManager;
import com.app.pentair.WorkScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageHistoryTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private WorkScreen screen;
    private PageHistory page;
    private GraphViewContainer graph;

    @Before
    public void setUp() throws Exception {
        screen = WorkScreen.open("controller.properties");
        screen.openPage(8);
        // The page and the graph come from the WorkPageManager singleton, not from the activity's
        // views.
        page = (PageHistory) WorkPageManager.get().getPage(8);
        graph = WorkPageManager.get().getGraphViewContainer();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void usageBarBuiltByTheStandardConstructorDraws() {
        // The test passes as long as drawing on a 10 by 10 bitmap does not throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        new UsageBar(screen.activity).draw(canvas);
    }

    @Test
    public void daySpanShowsTemperaturesAndRuns() {
        long center = graph.getCurrentDate().getTime();
        // The default Day span asks for 12 hours on each side of the graph's current date.
        waitShown(center - DAY / 2, center + DAY / 2);
        TimeLine timeLine = page.getCurrentTimeLine();
        // The time line scale per span is 5 for a day, 7 for a week and 8 for a month.
        assertEquals(5, timeLine.getScale());

        // controller.properties: air 75, pool 80 and spa 96, swinging by 6, 1.5 and 1.5 degrees
        assertTemperatures(timeLine, 4, 69, 81);
        // Going by their ranges, slots 4, 0 and 2 hold air, pool and spa temperatures.
        assertTemperatures(timeLine, 0, 78, 82);
        assertTemperatures(timeLine, 2, 95, 98);
        // The Y range must reach down near the air minimum and up near the spa maximum.
        assertTrue(timeLine.getMinY() >= 69 && timeLine.getMinY() <= 72);
        assertTrue(timeLine.getMaxY() >= 97 && timeLine.getMaxY() <= 98);

        assertUsage();
    }

    @Test
    public void weekAndMonthSpansAskForTheirWindows() {
        long center = graph.getCurrentDate().getTime();
        Spinner span = (Spinner) screen.activity.findViewById(R.id.spinnerSpanSelector);
        assertEquals("Day", span.getSelectedItem());

        // Index 1 is the week, a window of 3.5 days on each side of the same center; index 2 (the
        // month) is 15 days on each side.
        span.setSelection(1);
        waitShown(center - 7 * DAY / 2, center + 7 * DAY / 2);
        assertEquals(7, page.getCurrentTimeLine().getScale());
        assertTemperatures(page.getCurrentTimeLine(), 0, 78, 82);
        assertUsage();

        span.setSelection(2);
        waitShown(center - 15 * DAY, center + 15 * DAY);
        assertEquals(8, page.getCurrentTimeLine().getScale());
        assertTemperatures(page.getCurrentTimeLine(), 2, 95, 98);
        assertUsage();
    }

    @Test
    public void draggingRightAsksForAnEarlierWindow() {
        long center = graph.getCurrentDate().getTime();
        waitShown(center - DAY / 2, center + DAY / 2);
        // DAY is divided by the width in integer math first; at 1000 px that gives 86,400 ms per
        // pixel, so 100 px is 8,640,000 ms.
        long shift = 100 * (DAY / graph.getWidth());

        // a slow drag: 100 px in moves of 0.8 px
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 300);
        for (int i = 1; i <= 125; i++) {
            // The float literal keeps i * 4 / 5f fractional, so move i lands at 300 + 0.8i and the
            // 125th move reaches 400.
            touch(down, MotionEvent.ACTION_MOVE, 300 + i * 4 / 5f);
        }
        touch(down, MotionEvent.ACTION_UP, 400);

        // Both bounds move back by the same shift, so the window keeps its one-day span.
        waitShown(center - DAY / 2 - shift, center + DAY / 2 - shift);
        assertEquals(center - shift, graph.getCurrentDate().getTime());
    }

    @Test
    public void draggingTwentyPixelsOrLessAsksForNothing() throws InterruptedException {
        long center = graph.getCurrentDate().getTime();
        waitShown(center - DAY / 2, center + DAY / 2);
        // The window is taken as an array before the gesture and compared by content afterwards.
        long[] before = screen.controller.getHistoryWindow();

        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 300);
        touch(down, MotionEvent.ACTION_MOVE, 320);
        touch(down, MotionEvent.ACTION_UP, 320);
        // The real-time sleep gives any delayed request a chance to go out before the check that
        // none did.
        Thread.sleep(300);
        WorkScreen.idle();

        assertEquals(center, graph.getCurrentDate().getTime());
        assertTrue(Arrays.equals(before, screen.controller.getHistoryWindow()));
    }

    @Test
    public void eachPinchScalesTheWindowItBeginsWith() {
        long center = graph.getCurrentDate().getTime();
        waitShown(center - DAY / 2, center + DAY / 2);

        // two fingers 250 px apart spread to 700 px; the pinch starts at 350 px, so the factor is 2
        pinch(300, 550, 250, 600, 200, 650, 100, 800);

        // Spreading by a factor of 2 halves the 24 h window to 12 h, kept within a second of the
        // old center.
        WorkScreen.waitFor("12 h window", () -> {
            long[] w = screen.controller.getHistoryWindow();
            return Math.abs(w[1] - w[0] - DAY / 2) < 1000 && Math.abs((w[0] + w[1]) / 2 - center) < 1000;
        });
        long[] w = screen.controller.getHistoryWindow();
        waitShown(w[0], w[1]);
        // After the new window is shown, the graph view is no longer scaled; the zoom lives only
        // in the time span.
        assertEquals(DAY / 2, graph.getViewPortTimeSpan(), 1000);
        assertEquals(1f, graph.getScaleX(), 0f);

        // a second pinch, 750 px to 250 px (factor 1/3), widens those 12 h to 36 h
        pinch(50, 850, 75, 825, 200, 700, 300, 550);
        // Only the span is checked here, not the center.
        WorkScreen.waitFor("36 h window", () -> {
            long[] w2 = screen.controller.getHistoryWindow();
            return Math.abs(w2[1] - w2[0] - 3 * DAY / 2) < 1000;
        });
    }

    /** Waits until the stand-in was asked for the window and the page shows its answer. */
    private void waitShown(long from, long to) {
        WorkScreen.waitFor("window " + from + ".." + to, () -> {
            HistoryUpdateInfo info = PentSystem.get().getPoolConfig().getHistoryUpdateInfo();
            TimeLine timeLine = page.getCurrentTimeLine();
            // All three must hold: the request went out, its answer reached the config, and the
            // page rebuilt its time line from it.
            return Arrays.equals(new long[]{from, to}, screen.controller.getHistoryWindow())
                    && !info.getAirPoints().isEmpty() && info.getAirPoints().get(0).getKey() == from
                    && timeLine != null && timeLine.getAt(0).getStart() == from;
        });
    }

    /** Every sample of the slot is a gap or a temperature in min..max, and most samples of a day are not gaps. */
    private static void assertTemperatures(TimeLine timeLine, int slot, int min, int max) {
        // A sample of 0 is treated as a gap and skipped; each other sample counts toward the
        // minimum of 101.
        int shown = 0;
        for (int i = 0; i < timeLine.count(); i++) {
            int t = timeLine.getValueAt(i, slot);
            if (t != 0) {
                assertTrue("slot " + slot + ": " + t, t >= min && t <= max);
                shown++;
            }
        }
        assertTrue("slot " + slot + ": " + shown, shown > 100);
    }

    /**
     * Draws the graph as the screen would and checks each usage percentage against the share of
     * the viewport (the middle screen of the graph) that the stand-in's runs cover. Pixels are
     * whole, so each run may be 2 px off, and a run ending on a viewport edge may count nothing.
     */
    private void assertUsage() {
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        long[] window = screen.controller.getHistoryWindow();
        int width = graph.getWidth();
        // Example: a day window on a 1000 px graph gives 86,400 ms per pixel.
        double msPerPixel = (window[1] - window[0]) / (double) width;
        // Example: 1200 px with a coefficient of 3 gives a 400 px viewport starting at 600 − 200 =
        // 400 px.
        int viewport = width / graph.getDistributionCoefficient();
        long vpFrom = window[0] + Math.round((width / 2 - viewport / 2) * msPerPixel);
        long vpTo = vpFrom + Math.round(viewport * msPerPixel);

        // The order of the views matches series 0 to 4 as passed to getRuns.
        int[] texts = {R.id.textUsagePoolPercent, R.id.textUsageSpaPercent, R.id.textUsageSolarPercent,
                R.id.textUsageHeaterPercent, R.id.textUsageLightPercent};
        for (int series = 0; series < 5; series++) {
            double low = 0, high = 0;
            for (long[] run : screen.controller.getRuns(series, window[0], window[1])) {
                // The part of the run inside the viewport, or 0 when they do not meet.
                long overlap = Math.max(0, Math.min(run[1], vpTo) - Math.max(run[0], vpFrom));
                // A run counts as on an edge when its start is within 3 px of the viewport start
                // or its end within 3 px of the viewport end.
                boolean onEdge = Math.min(Math.abs(run[0] - vpFrom), Math.abs(run[1] - vpTo)) < 3 * msPerPixel;
                // The lower bound drops 2 px from each run and drops edge runs entirely.
                low += onEdge ? 0 : Math.max(0, overlap - 2 * msPerPixel);
                // The upper bound adds 2 px to each run that overlaps at all.
                high += overlap > 0 ? overlap + 2 * msPerPixel : 0;
            }
            String text = ((TextView) screen.activity.findViewById(texts[series])).getText().toString();
            int shown = Integer.parseInt(text.replace("%", ""));
            double span = vpTo - vpFrom;
            // The low percentage is truncated, and each bound gets one more point of slack.
            assertTrue("series " + series + ": " + text + " not in " + low / span * 100 + ".." + high / span * 100,
                    shown >= (int) (low / span * 100) - 1 && shown <= high / span * 100 + 1);
        }
    }

    /** Two fingers down at the first pair of x, moved through the next pairs, lifted at the last pair. */
    private void pinch(float... xs) {
        long down = SystemClock.uptimeMillis();
        // Pointer index 1 goes into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(down, MotionEvent.ACTION_DOWN, xs[0]);
        touch(down, MotionEvent.ACTION_POINTER_DOWN | second, xs[0], xs[1]);
        // Reads xs two at a time after the first pair, so xs must have an even length.
        for (int i = 2; i < xs.length; i += 2) {
            touch(down, MotionEvent.ACTION_MOVE, xs[i], xs[i + 1]);
        }
        int last = xs.length - 2;
        // The second finger lifts while both are still reported at the last pair, then the first
        // lifts alone.
        touch(down, MotionEvent.ACTION_POINTER_UP | second, xs[last], xs[last + 1]);
        touch(down, MotionEvent.ACTION_UP, xs[last]);
    }

        /** A touch event on the graph with one finger per x, all at the same height. */
    private void touch(long downTime, int action, float... xs) {
        // Each x becomes a pointer whose id is its index, so ids stay the same from one event to
        // the next.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event in a gesture shares the down time, while its event time is the current
        // uptime.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length,
                properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        graph.dispatchTouchEvent(event);
        event.recycle();
        // Runs the work the touch posted before the next event is sent.
        WorkScreen.idle();
    }
}
