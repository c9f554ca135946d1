package com.app.pentair.messages;

/**
 * Default scheme query, id 18006, empty body. Its answer is not used.
 */
public class MSG_SETSERVER_GETDEFAULTSCHEME extends HLMessage {

    private static final short QUERY_ID = 18006;

    private MSG_SETSERVER_GETDEFAULTSCHEME(short sender) {
        super(sender, QUERY_ID);
    }

    public static MSG_SETSERVER_GETDEFAULTSCHEME QUERY(short sender) {
        return new MSG_SETSERVER_GETDEFAULTSCHEME(sender);
    }
}
