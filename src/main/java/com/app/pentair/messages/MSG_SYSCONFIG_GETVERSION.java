package com.app.pentair.messages;

/**
 * The controller's version, sent after the login is accepted: id 8121.
 * <pre>
 * body: String version
 * </pre>
 */
public class MSG_SYSCONFIG_GETVERSION extends HLMessage {

    private final String version;

    public MSG_SYSCONFIG_GETVERSION(HLMessage msg) {
        super(msg);
        version = newReader().getString();
    }

    public String getVersion() {
        return version;
    }
}
