package com.app.pentair.messages;

/**
 * Sets a body's heat mode: query id 12538, no answer (the next status shows the change).
 * <pre>
 * body: int controllerIndex, int bodyType (0 pool, 1 spa), int mode (0 off, 1 solar only / heat pump / hybrid, 2 solar preferred / heat pump preferred / gas only, 3 heater, 5 dual)
 * </pre>
 */
public class MSG_POOL_SETHEATMODE extends IntQuery {

    private static final short QUERY_ID = 12538;

    private MSG_POOL_SETHEATMODE(short sender) {
        super(sender, QUERY_ID, 3);
    }

    public static MSG_POOL_SETHEATMODE QUERY(short sender) {
        return new MSG_POOL_SETHEATMODE(sender);
    }

    public void setControllerIndex(int controllerIndex) {
        set(0, controllerIndex);
    }

    public void setBodyType(int bodyType) {
        set(1, bodyType);
    }

    public void setMode(int mode) {
        set(2, mode);
    }
}
