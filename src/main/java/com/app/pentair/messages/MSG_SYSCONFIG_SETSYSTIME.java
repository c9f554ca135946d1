package com.app.pentair.messages;

import com.app.pentair.System.HLTime;

/**
 * Sets the controller's clock: query id 8112, no answer.
 * <pre>
 * body: HLTime time, int isDST (0/1)
 * </pre>
 */
public class MSG_SYSCONFIG_SETSYSTIME extends HLMessage {

    private static final short QUERY_ID = 8112;

    private MSG_SYSCONFIG_SETSYSTIME(short sender, HLTime time, int isDST) {
        super(sender, QUERY_ID);
        setBody(new Writer().putTime(time).putInt(isDST).toByteArray());
    }

    public static MSG_SYSCONFIG_SETSYSTIME QUERY(short sender, HLTime time, int isDST) {
        return new MSG_SYSCONFIG_SETSYSTIME(sender, time, isDST);
    }
}
