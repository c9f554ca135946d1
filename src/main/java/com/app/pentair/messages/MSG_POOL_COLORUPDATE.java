package com.app.pentair.messages;

/**
 * Progress of a colour light mode, pushed by the controller: id 12504.
 * <pre>
 * body: int mode, int now, int total, String text
 * </pre>
 */
public class MSG_POOL_COLORUPDATE extends HLMessage {

    private final int mode;
    private final int now;
    private final int total;
    private final String text;

    public MSG_POOL_COLORUPDATE(HLMessage msg) {
        super(msg);
        Reader r = newReader();
        mode = r.getInt();
        now = r.getInt();
        total = r.getInt();
        text = r.getString();
    }

    public int getMode() {
        return mode;
    }

    public int getNow() {
        return now;
    }

    public int getTotal() {
        return total;
    }

    public String getText() {
        return text;
    }
}
