package com.app.pentair.messages;

/**
 * Asks for the chemistry readings: query id 12592, empty body. The answer 12593 is parsed as
 * MSG_POOL_CHEMDATACHANGED.
 */
public class MSG_POOL_GETCHEMDATA extends HLMessage {

    private static final short QUERY_ID = 12592;

    private MSG_POOL_GETCHEMDATA(short sender) {
        super(sender, QUERY_ID);
    }

    public static MSG_POOL_GETCHEMDATA QUERY(short sender) {
        return new MSG_POOL_GETCHEMDATA(sender);
    }
}
