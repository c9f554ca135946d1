package com.app.pentair.messages;

/**
 * Sets the chlorinator outputs: query id 12576, no answer.
 * <pre>
 * body: int controllerIndex, int poolOutput (%), int spaOutput (%)
 * </pre>
 */
public class MSG_POOL_SETSCGCONFIG extends IntQuery {

    private static final short QUERY_ID = 12576;

    private MSG_POOL_SETSCGCONFIG(short sender) {
        super(sender, QUERY_ID, 3);
    }

    public static MSG_POOL_SETSCGCONFIG QUERY(short sender) {
        return new MSG_POOL_SETSCGCONFIG(sender);
    }

    public void setControllerIndex(int controllerIndex) {
        set(0, controllerIndex);
    }

    public void setPoolOutput(int poolOutput) {
        set(1, poolOutput);
    }

    public void setSpaOutput(int spaOutput) {
        set(2, spaOutput);
    }
}
