package com.app.pentair.messages;

/**
 * Sets a body's heat set point: query id 12528, no answer (the next status shows the change).
 * <pre>
 * body: int controllerIndex, int bodyType (0 pool, 1 spa), int temp (degrees in the configured unit)
 * </pre>
 */
public class MSG_POOL_SETHEATSP extends HLMessage {

    private static final short QUERY_ID = 12528;

    private int controllerIndex;
    private int bodyType;
    private int newTemp;

    private MSG_POOL_SETHEATSP(short sender) {
        super(sender, QUERY_ID);
        writeBody();
    }

    public static MSG_POOL_SETHEATSP QUERY(short sender) {
        return new MSG_POOL_SETHEATSP(sender);
    }

    public void setControllerIndex(int controllerIndex) {
        this.controllerIndex = controllerIndex;
        writeBody();
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
        writeBody();
    }

    public void setNewTemp(int newTemp) {
        this.newTemp = newTemp;
        writeBody();
    }

    private void writeBody() {
        setBody(new Writer().putInt(controllerIndex).putInt(bodyType).putInt(newTemp).toByteArray());
    }
}
