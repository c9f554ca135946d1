package com.app.pentair.messages;

/**
 * The controller's clock: query id 8110 with an empty body, answer id 8111.
 * <pre>
 * answer body: HLTime time, int isDST (0/1)
 * </pre>
 */
public class MSG_SYSCONFIG_GETSYSTIME extends HLMessage {

    private static final short QUERY_ID = 8110;

    private final boolean dst;

    private MSG_SYSCONFIG_GETSYSTIME(short sender) {
        super(sender, QUERY_ID);
        dst = false;
    }

    public MSG_SYSCONFIG_GETSYSTIME(HLMessage msg) {
        super(msg);
        Reader r = newReader();
        r.getTime(); // the controller's time is not used
        dst = r.getBoolean();
    }

    public static MSG_SYSCONFIG_GETSYSTIME QUERY(short sender) {
        return new MSG_SYSCONFIG_GETSYSTIME(sender);
    }

    public boolean isDST() {
        return dst;
    }
}
