package com.app.pentair.messages;

import com.app.pentair.Pages.Schedule.ScheduledEvent;

/**
 * Stores one schedule event under its ID: query id 12548, no answer.
 * <pre>
 * body: int schedID, int circuitID, int startTime, int stopTime (minutes after midnight),
 *       int dayMask (bit0 Mon .. bit6 Sun), int flags, int heatCmd, int heatSP
 * </pre>
 * The event's values are copied when the query is made.
 */
public class MSG_POOL_SETSCHEDEVENTBYID extends HLMessage {

    private static final short QUERY_ID = 12548;

    private MSG_POOL_SETSCHEDEVENTBYID(short sender, ScheduledEvent e) {
        super(sender, QUERY_ID);
        setBody(new Writer().putInt(e.schedID).putInt(e.circuitID).putInt(e.startTime)
                .putInt(e.stopTime).putInt(e.dayMask).putInt(e.flags).putInt(e.heatCmd)
                .putInt(e.heatSP).toByteArray());
    }

    public static MSG_POOL_SETSCHEDEVENTBYID QUERY(short sender, ScheduledEvent event) {
        return new MSG_POOL_SETSCHEDEVENTBYID(sender, event);
    }
}
