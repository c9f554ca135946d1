/*
 * Holds one schedule entry; the constructor fills in defaults for an event newly created with a
 * server-given ID.
 */
package com.app.pentair.Pages.Schedule;

import com.app.pentair.System.DefinitionsHelper;

public class ScheduledEvent
{
    public int schedID;
    public int circuitID;
    public int startTime;
    public int stopTime;
    public int dayMask;
    public int flags;
    public int heatCmd;
    public int heatSP;

    /**
     * Every field except schedID gets a fixed default, and circuitID starts as the pool interface
     * ID.
     */
    public ScheduledEvent(int scheduleID)
    {
        schedID = scheduleID;
        circuitID = DefinitionsHelper.POOL_INTERFACE_ID;
        startTime = 480;
        stopTime = 1020;
        dayMask = 127;  /* All days on */
        flags = 0;
        heatCmd = 4;
        heatSP = 70;
    }
}
