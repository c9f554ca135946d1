package com.app.pentair.messages;

/**
 * Switches a circuit: query id 12530, no answer (the next status shows the change).
 * <pre>
 * body: int controllerIndex, int circuitID, int onOff (0/1; a dimmer's level 0..100; switch
 *       rows of lights send 0/100)
 * </pre>
 */
public class MSG_POOL_BUTTONPRESS extends HLMessage {

    private static final short QUERY_ID = 12530;

    private int controllerIndex;
    private int circuitID;
    private int onOff;

    private MSG_POOL_BUTTONPRESS(short sender) {
        super(sender, QUERY_ID);
        writeBody();
    }

    public static MSG_POOL_BUTTONPRESS QUERY(short sender) {
        return new MSG_POOL_BUTTONPRESS(sender);
    }

    public void setControllerIndex(int controllerIndex) {
        this.controllerIndex = controllerIndex;
        writeBody();
    }

    public void setCircuitID(int circuitID) {
        this.circuitID = circuitID;
        writeBody();
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
        writeBody();
    }

    private void writeBody() {
        setBody(new Writer().putInt(controllerIndex).putInt(circuitID).putInt(onOff).toByteArray());
    }
}
