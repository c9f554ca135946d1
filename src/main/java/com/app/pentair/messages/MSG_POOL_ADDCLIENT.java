package com.app.pentair.messages;

/**
 * Registers this connection for the pushes 12500 (status changed), 12504 (colour update) and
 * 12505 (chemistry): query id 12522; the answer 12523 is not used.
 * <pre>
 * body: int controllerIndex, int clientId
 * </pre>
 */
public class MSG_POOL_ADDCLIENT extends HLMessage {

    private static final short QUERY_ID = 12522;

    private MSG_POOL_ADDCLIENT(short sender, int controllerIndex, int clientId) {
        super(sender, QUERY_ID);
        setBody(new Writer().putInt(controllerIndex).putInt(clientId).toByteArray());
    }

    public static MSG_POOL_ADDCLIENT QUERY(short sender, int controllerIndex, int clientId) {
        return new MSG_POOL_ADDCLIENT(sender, controllerIndex, clientId);
    }
}
