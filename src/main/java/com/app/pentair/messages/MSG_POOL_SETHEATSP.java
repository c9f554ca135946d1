package com.app.pentair.messages;

/**
 * Sets a body's heat set point: query id 12528, no answer (the next status shows the change).
 * <pre>
 * body: int controllerIndex, int bodyType (0 pool, 1 spa), int temp (degrees in the configured unit)
 * </pre>
 */
public class MSG_POOL_SETHEATSP extends IntQuery {

    private static final short QUERY_ID = 12528;

    private MSG_POOL_SETHEATSP(short sender) {
        super(sender, QUERY_ID, 3);
    }

    public static MSG_POOL_SETHEATSP QUERY(short sender) {
        return new MSG_POOL_SETHEATSP(sender);
    }

    public void setControllerIndex(int controllerIndex) {
        set(0, controllerIndex);
    }

    public void setBodyType(int bodyType) {
        set(1, bodyType);
    }

    public void setNewTemp(int newTemp) {
        set(2, newTemp);
    }
}
