package com.app.pentair.messages;

/**
 * Login query (id 27); the controller answers 28 when it accepts the login.
 * <pre>
 * body: int schema, int connectionType, String version, bytes password (at most 16; a local
 *       login sends 16 zero bytes), int procID
 * </pre>
 */
public class MSG_CLIENT_LOGIN extends HLMessage {

    private int schema;
    private int connectionType;
    private String version = "";
    private byte[] password = new byte[0];
    private int procID;

    public MSG_CLIENT_LOGIN(short sender, short id) {
        super(sender, id);
        writeBody();
    }

    public void set_schema(int schema) {
        this.schema = schema;
        writeBody();
    }

    public void set_connectionType(int connectionType) {
        this.connectionType = connectionType;
        writeBody();
    }

    public void set_version(String version) {
        this.version = version;
        writeBody();
    }

    public void set_byteArray(byte[] password) {
        this.password = password;
        writeBody();
    }

    public void set_procID(int procID) {
        this.procID = procID;
        writeBody();
    }

    private void writeBody() {
        setBody(new Writer().putInt(schema).putInt(connectionType).putString(version)
                .putByteArray(password).putInt(procID).toByteArray());
    }
}
