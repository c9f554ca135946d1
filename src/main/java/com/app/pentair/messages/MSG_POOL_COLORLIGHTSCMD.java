package com.app.pentair.messages;

/**
 * A colour light command: query id 12556, no answer; colour modes are followed by colour updates
 * (12504).
 * <pre>
 * body: int controllerIndex, int command (0 all off, 1 all on, 2 set, 3 sync, 4 swim,
 *       5..17 IntelliBrite modes, 18..21 MagicStream)
 * </pre>
 */
public class MSG_POOL_COLORLIGHTSCMD extends IntQuery {

    private static final short QUERY_ID = 12556;

    private MSG_POOL_COLORLIGHTSCMD(short sender) {
        super(sender, QUERY_ID, 2);
    }

    public static MSG_POOL_COLORLIGHTSCMD QUERY(short sender) {
        return new MSG_POOL_COLORLIGHTSCMD(sender);
    }

    public void setControllerIndex(int controllerIndex) {
        set(0, controllerIndex);
    }

    public void setCommand(int command) {
        set(1, command);
    }
}
