package com.app.pentair.System;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The history graph model: a time window from start to start + span laid out over
 * logicalWidth samples, one sample per pixel. Each series goes to a numbered slot (0..9):
 * <ul>
 * <li>analog slots hold a temperature per sample; a value &lt;= 0 is a gap;</li>
 * <li>binary slots hold run marks: 0 none, 1 run start, 2 run end, 3 a run that fits in one
 * sample. A start is always followed by its end before the next start.</li>
 * </ul>
 * The first leftMargin samples are kept free (for the temperature axis); the window is spread
 * over the remaining samples. Sample i covers [timeAt(i), timeAt(i + 1)).
 * <p>
 * getScale() picks the label format from the span:
 * up to 2 h: 2, up to 4 h: 3, up to 8 h: 4 (minute over hour);
 * up to 1 day: 5, up to 3 days: 6 (hour:minute over month/day);
 * up to 14 days: 7 (weekday/day over month/year), up to 62 days: 8 (day over month/year),
 * longer: 9 (month over month/year).
 */
public class TimeLine {
    public static final int SLOT_COUNT = 10;

    public static final int RUN_NONE = 0;
    public static final int RUN_START = 1;
    public static final int RUN_END = 2;
    public static final int RUN_SINGLE = 3;

    private static final long HOUR_MS = 60L * 60 * 1000;
    private static final long DAY_MS = 24 * HOUR_MS;

    private Context context;
    private long start;
    private long span;
    private int width;
    private int leftMargin = 0;
    private int[][] values;
    private int minY;
    private int maxY;

    public TimeLine(Context context, long startMs, long spanMs, int logicalWidthPx) {
        this.context = context;
        this.start = startMs;
        this.span = spanMs;
        this.width = logicalWidthPx;
        values = new int[SLOT_COUNT][logicalWidthPx];
    }

    /**
     * Keeps the first margin samples free of data. Call it before setting any series, since the
     * series are placed with the margin in force at that time.
     */
    public void setLeftMarginTemperature(int margin) {
        leftMargin = Math.max(0, Math.min(margin, width - 1));
    }

    /**
     * Replaces the slot with the temperatures of points (time in ms, temperature). Each point goes
     * to the sample that covers its time; a later point in the same sample wins. Points outside the
     * window are dropped, and samples without a point stay 0.
     */
    public void setAnalog(List<PentPair<Long, Integer>> points, int slot) {
        int[] row = values[slot];
        Arrays.fill(row, 0);
        for (PentPair<Long, Integer> point : points) {
            int i = indexOf(point.getKey());
            if (i >= leftMargin && i < width)
                row[i] = point.getValue();
        }
    }

    /**
     * Replaces the slot with the runs (on ms, off ms), clipped to the window. Overlapping or
     * touching runs merge, and each stretch of samples that is on gets a start and an end mark,
     * or the single mark if it is one sample wide.
     */
    public void setBinary(List<PentPair<Long, Long>> runs, int slot) {
        boolean[] on = new boolean[width];
        for (PentPair<Long, Long> run : runs) {
            int first = Math.max(indexOf(run.getKey()), leftMargin);
            int last = Math.min(indexOf(run.getValue()), width - 1);
            for (int i = first; i <= last; i++)
                on[i] = true;
        }

        int[] row = values[slot];
        Arrays.fill(row, RUN_NONE);
        int i = 0;
        while (i < width) {
            if (!on[i]) {
                i++;
                continue;
            }
            int j = i;
            while (j + 1 < width && on[j + 1])
                j++;
            if (i == j) {
                row[i] = RUN_SINGLE;
            } else {
                row[i] = RUN_START;
                row[j] = RUN_END;
            }
            i = j + 1;
        }
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public int count() {
        return width;
    }

    public int getValueAt(int i, int slot) {
        return values[slot][i];
    }

    public int getScale() {
        if (span <= 2 * HOUR_MS)
            return 2;
        if (span <= 4 * HOUR_MS)
            return 3;
        if (span <= 8 * HOUR_MS)
            return 4;
        if (span <= DAY_MS)
            return 5;
        if (span <= 3 * DAY_MS)
            return 6;
        if (span <= 14 * DAY_MS)
            return 7;
        if (span <= 62 * DAY_MS)
            return 8;
        return 9;
    }

    /**
     * The time slot of sample i. Samples inside the left margin lie before the window start.
     */
    public TimeUnit getAt(int i) {
        long from = timeAt(i);
        return new TimeUnit(context, from, timeAt(i + 1) - from);
    }

    // First millisecond of sample i: start + ceil((i - leftMargin) * span / samples).
    private long timeAt(int i) {
        long samples = width - leftMargin;
        return start - Math.floorDiv(-(i - leftMargin) * span, samples);
    }

    // The sample covering time t, possibly outside 0..width-1.
    private int indexOf(long t) {
        long samples = width - leftMargin;
        long i = leftMargin + Math.floorDiv((t - start) * samples, span);
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, i));
    }
}
