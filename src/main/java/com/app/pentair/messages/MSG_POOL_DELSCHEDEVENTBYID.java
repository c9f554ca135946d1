package com.app.pentair.messages;

/**
 * Deletes a schedule event: query id 12546, no answer.
 * <pre>
 * body: int schedID
 * </pre>
 */
public class MSG_POOL_DELSCHEDEVENTBYID extends HLMessage {

    private static final short QUERY_ID = 12546;

    private MSG_POOL_DELSCHEDEVENTBYID(short sender, int schedID) {
        super(sender, QUERY_ID);
        setBody(new Writer().putInt(schedID).toByteArray());
    }

    public static MSG_POOL_DELSCHEDEVENTBYID QUERY(short sender, int schedID) {
        return new MSG_POOL_DELSCHEDEVENTBYID(sender, schedID);
    }
}
