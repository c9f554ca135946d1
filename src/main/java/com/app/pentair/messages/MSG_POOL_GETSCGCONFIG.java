/*
 * Builds the chlorinator config query and parses its answer in one class. QUERY leaves the answer
 * fields at 0 and writes a controller-index body. The HLMessage constructor reads those fields
 * from a received frame instead.
 */
package com.app.pentair.messages;

/**
 * Chlorinator configuration: query id 12572, answer id 12573.
 * <pre>
 * query body:  int controllerIndex
 * answer body: int installed, int status, int level1 (pool %), int level2 (spa %),
 *              int salt (ppm / 50), int flags, int superChlorTimer
 * </pre>
 */
public class MSG_POOL_GETSCGCONFIG extends HLMessage {

    private static final short QUERY_ID = 12572;

    private final int installed;
    private final int status;
    private final int level1;
    private final int level2;
    private final int salt;
    private final int flags;
    private final int superChlorTimer;

    private MSG_POOL_GETSCGCONFIG(short sender) {
        super(sender, QUERY_ID);
        installed = 0;
        status = 0;
        level1 = 0;
        level2 = 0;
        salt = 0;
        flags = 0;
        superChlorTimer = 0;
        // Writes the body at once, so an unsent query carries controller index 0 rather than the
        // empty body HLMessage starts with.
        setControllerIndex(0);
    }

    public MSG_POOL_GETSCGCONFIG(HLMessage msg) {
        super(msg);
        // The seven ints are read in wire order; a body shorter than 28 bytes makes the ByteBuffer
        // throw BufferUnderflowException.
        Reader r = newReader();
        installed = r.getInt();
        status = r.getInt();
        level1 = r.getInt();
        level2 = r.getInt();
        salt = r.getInt();
        flags = r.getInt();
        superChlorTimer = r.getInt();
    }

    public static MSG_POOL_GETSCGCONFIG QUERY(short sender) {
        return new MSG_POOL_GETSCGCONFIG(sender);
    }

    /**
     * Each call replaces the whole body with one int, so the last index set wins.
     */
    public void setControllerIndex(int controllerIndex) {
        setBody(new Writer().putInt(controllerIndex).toByteArray());
    }

    public int getInstalled() {
        return installed;
    }

    public int getStatus() {
        return status;
    }

    public int getLevel1() {
        return level1;
    }

    public int getLevel2() {
        return level2;
    }

    /**
     * Raw wire value in ppm divided by 50; for example 64 means 3200 ppm.
     */
    public int getSalt() {
        return salt;
    }

    public int getFlags() {
        return flags;
    }

    public int getSuperChlorTimer() {
        return superChlorTimer;
    }
}
