package com.app.pentair.messages;

import com.app.pentair.Pages.Schedule.ScheduledEvent;

import java.util.ArrayList;

/**
 * Schedule list: query id 12542 with an empty body, answer id 12543.
 * <pre>
 * answer body: int count, then per event 8 ints: schedID, circuitID, startTime, stopTime
 *              (minutes after midnight), dayMask (bit0 Mon .. bit6 Sun), flags, heatCmd, heatSP
 * </pre>
 * Each parse gives a new list, which its reader may sort.
 */
public class MSG_POOL_GETSCHEDULEDATA extends HLMessage {

    private static final short QUERY_ID = 12542;

    public final ArrayList<ScheduledEvent> eventArrayList = new ArrayList<>();

    private MSG_POOL_GETSCHEDULEDATA(short sender) {
        super(sender, QUERY_ID);
    }

    public MSG_POOL_GETSCHEDULEDATA(HLMessage msg) {
        super(msg);
        Reader r = newReader();
        int count = r.getInt();
        for (int i = 0; i < count; i++) {
            ScheduledEvent e = new ScheduledEvent(r.getInt());
            e.circuitID = r.getInt();
            e.startTime = r.getInt();
            e.stopTime = r.getInt();
            e.dayMask = r.getInt();
            e.flags = r.getInt();
            e.heatCmd = r.getInt();
            e.heatSP = r.getInt();
            eventArrayList.add(e);
        }
    }

    public static MSG_POOL_GETSCHEDULEDATA QUERY(short sender) {
        return new MSG_POOL_GETSCHEDULEDATA(sender);
    }
}
