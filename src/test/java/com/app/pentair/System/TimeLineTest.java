/*
 * Tests TimeLine, which splits a time window from START into samples and stores values in numbered
 * slots per sample. setBinary turns on/off runs into marks: 1 at a run's start sample, 2 at its
 * end sample, 3 when both fall in one sample. setAnalog puts each value at its sample. getValueAt
 * reads a value back, and slot collects one slot across every sample. A left margin moves the
 * window start to a later sample and widens each sample, and getAt gives a sample's time span.
 */
package com.app.pentair.System;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeLineTest {
    // 100 samples over 100 s: sample i covers [START + i s, START + (i + 1) s).
    private static final long START = 1_500_000_000_000L;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private TimeLine timeLine;

    @Before
    public void setUp() {
        // 100,000 ms over 100 samples gives 1000 ms per sample.
        timeLine = new TimeLine(RuntimeEnvironment.getApplication(), START, 100_000, 100);
        // A margin of 0 makes sample 0 start at START.
        timeLine.setLeftMarginTemperature(0);
    }

    private static PentPair<Long, Long> run(long on, long off) {
        return new PentPair<>(START + on, START + off);
    }

    private int[] slot(int slot) {
        int[] row = new int[timeLine.count()];
        for (int i = 0; i < row.length; i++)
            row[i] = timeLine.getValueAt(i, slot);
        return row;
    }

    @Test
    public void runsBecomeMarksAtTheirSamples() {
        List<PentPair<Long, Long>> runs = Arrays.asList(
                run(-5_000, 2_500),        // clipped by the window start
                run(10_500, 20_200),       // start and end
                run(30_100, 30_900),       // within one sample
                run(95_000, 400_000),      // clipped by the window end
                run(200_000, 300_000));    // outside
        // The marks land as follows: -5000 clips to sample 0 and 2500 is sample 2; 10500 is 10 and
        // 20200 is 20; 30100 and 30900 both fall in sample 30 and give 3; 95000 is 95 and the end
        // clips to 99; 200000 to 300000 starts past the window and leaves nothing.
        timeLine.setBinary(runs, 5);

        int[] expected = new int[100];
        expected[0] = 1;
        expected[2] = 2;
        expected[10] = 1;
        expected[20] = 2;
        expected[30] = 3;
        expected[95] = 1;
        expected[99] = 2;
        assertArrayEquals(expected, slot(5));
    }

    @Test
    public void touchingRunsMergeWhateverTheirOrder() {
        // The runs overlap from 20000 to 20500, so they merge into one run from 10000 to 30000,
        // even though the later run comes first in the list.
        timeLine.setBinary(Arrays.asList(run(20_000, 30_000), run(10_000, 20_500)), 6);

        int[] expected = new int[100];
        expected[10] = 1;
        expected[30] = 2;
        assertArrayEquals(expected, slot(6));
    }

    @Test
    public void pointsLandAtTheirSampleAndSlotsStaySeparate() {
        List<PentPair<Long, Integer>> points = Arrays.asList(
                new PentPair<>(START + 5_000, 70),
                new PentPair<>(START + 7_999, 72),
                new PentPair<>(START - 1, 99),
                new PentPair<>(START + 100_000, 99));
        // 7999 falls in sample 7 because sample 8 starts at 8000; START - 1 lies before the window
        // and START + 100000 is its exclusive end, so both 99s are dropped.
        timeLine.setAnalog(points, 0);
        timeLine.setBinary(Arrays.asList(run(5_000, 7_000)), 5);

        int[] analog = new int[100];
        analog[5] = 70;
        analog[7] = 72;
        assertArrayEquals(analog, slot(0));
        int[] binary = new int[100];
        binary[5] = 1;
        binary[7] = 2;
        assertArrayEquals(binary, slot(5));
        // Slots 2 and 8 stay zero, so writing slots 0 and 5 touches no other slot.
        assertArrayEquals(new int[100], slot(2));
        assertArrayEquals(new int[100], slot(8));
    }

    @Test
    public void leftMarginShiftsTheWindowAndGetAtFollows() {
        timeLine.setLeftMarginTemperature(50);
        // 100 s over the 50 samples after the margin: 2 s per sample.
        timeLine.setAnalog(Arrays.asList(new PentPair<>(START, 80), new PentPair<>(START + 3_000, 81)), 4);

        // Samples 50 to 99 now span the 100 s, so START lands in 50 and 3000 / 2000 = 1.5 lands in
        // 51.
        assertEquals(80, timeLine.getValueAt(50, 4));
        assertEquals(81, timeLine.getValueAt(51, 4));
        assertEquals(START + 2_000, timeLine.getAt(51).getStart());
        assertEquals(2_000, timeLine.getAt(51).getSpan());
        // Sample 49 lies one 2000 ms step before the window start, so the margin keeps counting
        // back in time.
        assertEquals(START - 2_000, timeLine.getAt(49).getStart());
    }

    @Test
    public void monthNamesComeFullAndShort() {
        // START is in mid-July 2017 in every time zone
        assertEquals("July", timeLine.getAt(0).toFullMonthName());
        assertEquals("Jul", timeLine.getAt(0).toShortMonthName());
    }

    @Test
    public void scaleFollowsTheSpan() {
        // Scale grows with the span: 1 hour gives 2, 1 day 5, 7 days 7, 30 days 8 and 90 days 9; a
        // null context is enough for getScale.
        assertEquals(5, new TimeLine(null, START, DAY, 100).getScale());
        assertEquals(7, new TimeLine(null, START, 7 * DAY, 100).getScale());
        assertEquals(8, new TimeLine(null, START, 30 * DAY, 100).getScale());
        assertEquals(2, new TimeLine(null, START, DAY / 24, 100).getScale());
        assertEquals(9, new TimeLine(null, START, 90 * DAY, 100).getScale());
    }
}
