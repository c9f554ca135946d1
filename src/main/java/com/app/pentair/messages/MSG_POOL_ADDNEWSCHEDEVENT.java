package com.app.pentair.messages;

/**
 * Adds a schedule event with the default values: query id 12544 with an empty body, answer id
 * 12545.
 * <pre>
 * answer body: int scheduleID (of the new event)
 * </pre>
 */
public class MSG_POOL_ADDNEWSCHEDEVENT extends HLMessage {

    private static final short QUERY_ID = 12544;

    private final int scheduleID;

    private MSG_POOL_ADDNEWSCHEDEVENT(short sender) {
        super(sender, QUERY_ID);
        scheduleID = 0;
    }

    public MSG_POOL_ADDNEWSCHEDEVENT(HLMessage msg) {
        super(msg);
        scheduleID = newReader().getInt();
    }

    public static MSG_POOL_ADDNEWSCHEDEVENT QUERY(short sender) {
        return new MSG_POOL_ADDNEWSCHEDEVENT(sender);
    }

    public int getScheduleID() {
        return scheduleID;
    }
}
