package com.app.pentair.System;

import android.os.SystemClock;

/**
 * Base of the tracked values kept by PoolConfig2. Each local change restarts the timer, which
 * records when the value was last changed here.
 */
public class ValueTracker
{
    protected int id;
    protected long timerStartMs;

    public void setId(int id)
    {
        this.id = id;
    }

    protected void startTimer()
    {
        timerStartMs = SystemClock.elapsedRealtime();
    }
}
