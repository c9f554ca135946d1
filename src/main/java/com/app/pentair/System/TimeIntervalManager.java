package com.app.pentair.System;

import java.util.Date;

/**
 * Holds the time window of the history page. The page sets the window through getTimeSpan() and
 * the history request reads its dates back from it. Until the first set() the window is empty
 * and starts at the moment of construction.
 */
public class TimeIntervalManager {

    private TimeSpan timeSpan = new TimeSpan();

    /**
     * A window from start to end. The dates are copied, so later changes to the caller's Date
     * objects do not move the window.
     */
    public static class TimeSpan {
        private long startMs;
        private long endMs;

        private TimeSpan() {
            startMs = System.currentTimeMillis();
            endMs = startMs;
        }

        public void set(Date start, Date end) {
            startMs = start.getTime();
            endMs = end.getTime();
        }

        public HLTime getStartAsHLTime() {
            return new HLTime(new Date(startMs));
        }

        public HLTime getEndAsHLTime() {
            return new HLTime(new Date(endMs));
        }
    }

    public TimeSpan getTimeSpan() {
        return timeSpan;
    }

    public long getStartMS() {
        return timeSpan.startMs;
    }

    /**
     * End minus start of the window, in milliseconds.
     */
    public long getSpanMS() {
        return timeSpan.endMs - timeSpan.startMs;
    }
}
