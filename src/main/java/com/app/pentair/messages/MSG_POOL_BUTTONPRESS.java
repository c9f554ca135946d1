package com.app.pentair.messages;

/**
 * Switches a circuit: query id 12530, no answer (the next status shows the change).
 * <pre>
 * body: int controllerIndex, int circuitID, int onOff (0/1; a dimmer's level 0..100; switch
 *       rows of lights send 0/100)
 * </pre>
 */
public class MSG_POOL_BUTTONPRESS extends IntQuery {

    private static final short QUERY_ID = 12530;

    private MSG_POOL_BUTTONPRESS(short sender) {
        super(sender, QUERY_ID, 3);
    }

    public static MSG_POOL_BUTTONPRESS QUERY(short sender) {
        return new MSG_POOL_BUTTONPRESS(sender);
    }

    public void setControllerIndex(int controllerIndex) {
        set(0, controllerIndex);
    }

    public void setCircuitID(int circuitID) {
        set(1, circuitID);
    }

    public void setOnOff(int onOff) {
        set(2, onOff);
    }
}
