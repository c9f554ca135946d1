package com.app.pentair.messages;

/**
 * Sets the chlorinator outputs: query id 12576, no answer.
 * <pre>
 * body: int controllerIndex, int poolOutput (%), int spaOutput (%)
 * </pre>
 */
public class MSG_POOL_SETSCGCONFIG extends HLMessage {

    private static final short QUERY_ID = 12576;

    private int controllerIndex;
    private int poolOutput;
    private int spaOutput;

    private MSG_POOL_SETSCGCONFIG(short sender) {
        super(sender, QUERY_ID);
        writeBody();
    }

    public static MSG_POOL_SETSCGCONFIG QUERY(short sender) {
        return new MSG_POOL_SETSCGCONFIG(sender);
    }

    public void setControllerIndex(int controllerIndex) {
        this.controllerIndex = controllerIndex;
        writeBody();
    }

    public void setPoolOutput(int poolOutput) {
        this.poolOutput = poolOutput;
        writeBody();
    }

    public void setSpaOutput(int spaOutput) {
        this.spaOutput = spaOutput;
        writeBody();
    }

    private void writeBody() {
        setBody(new Writer().putInt(controllerIndex).putInt(poolOutput).putInt(spaOutput)
                .toByteArray());
    }
}
