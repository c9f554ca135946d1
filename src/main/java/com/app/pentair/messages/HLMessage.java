package com.app.pentair.messages;

import com.app.pentair.System.HLTime;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * One frame of the controller protocol: an 8-byte header followed by the body.
 * <pre>
 * header, little-endian:
 *   [0-1] short sender code  (the first argument of every QUERY; an answer echoes it)
 *   [2-3] short message id   (a query's id is its answer's id - 1, e.g. login 27 / 28)
 *   [4-7] int   body size    (bytes that follow the header)
 * body primitives, little-endian:
 *   int = 4 bytes, short = 2, byte = 1, booleans are int 0/1
 *   String = int byte length n, then n bytes UTF-8
 *   bytes  = int length n, then n bytes
 *   HLTime = 8 shorts: year, month (1-12), dayOfWeek (0 = Sunday), day, hour, minute, second,
 *            millisecond
 * </pre>
 * A received message keeps its body as read. Queries build theirs with {@link Writer} whenever a
 * field changes. Answers parse it once in their constructor with a {@link Reader}, whose cursor
 * belongs to that parse only, so one HLMessage can be parsed by several MSG_ constructors.
 */
public class HLMessage {

    private static final int HEADER_SIZE = 8;

    static final Charset UTF8 = Charset.forName("UTF-8");

    private final short sender;
    private final short id;
    private byte[] data;

    /**
     * A frame as read from the stream: header holds at least the 8 header bytes, data the body.
     */
    public HLMessage(byte[] header, byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        sender = bb.getShort(0);
        id = bb.getShort(2);
        this.data = data;
    }

    /**
     * A message built here, with an empty body until the subclass sets one.
     */
    protected HLMessage(short sender, short id) {
        this.sender = sender;
        this.id = id;
        this.data = new byte[0];
    }

    /**
     * Same frame as msg; answers call this and then parse the body.
     */
    protected HLMessage(HLMessage msg) {
        this.sender = msg.sender;
        this.id = msg.id;
        this.data = msg.data;
    }

    /**
     * Body size from bytes 4-7 of an 8-byte header.
     */
    public static int extractDataSize(byte[] header) {
        return ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
    }

    /**
     * The whole frame: header, then body.
     */
    public byte[] asByteArray() {
        return ByteBuffer.allocate(HEADER_SIZE + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(sender)
                .putShort(id)
                .putInt(data.length)
                .put(data)
                .array();
    }

    public short getMessageID() {
        return id;
    }

    public short getMessageSender() {
        return sender;
    }

    /**
     * Replaces the body; queries call it whenever one of their fields changes.
     */
    protected void setBody(byte[] body) {
        data = body;
    }

    /**
     * A reader over the body, starting at its first byte.
     */
    protected Reader newReader() {
        return new Reader(data);
    }

    /**
     * Reads body primitives in order. Each parse makes its own reader.
     */
    protected static class Reader {
        private final ByteBuffer buf;

        protected Reader(byte[] body) {
            buf = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        }

        protected int getInt() {
            return buf.getInt();
        }

        protected short getShort() {
            return buf.getShort();
        }

        protected byte getByte() {
            return buf.get();
        }

        /** int length, then that many bytes. */
        protected byte[] getByteArray() {
            byte[] b = new byte[getInt()];
            buf.get(b);
            return b;
        }

        /** int byte length, then UTF-8. */
        protected String getString() {
            return new String(getByteArray(), UTF8);
        }

        protected boolean getBoolean() {
            return getInt() != 0;
        }

        protected HLTime getTime() {
            return new HLTime(getShort(), getShort(), getShort(), getShort(),
                    getShort(), getShort(), getShort(), getShort());
        }
    }

    /**
     * Appends body primitives in order; toByteArray() gives the body.
     */
    protected static class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        protected Writer putInt(int v) {
            out.write(v);
            out.write(v >> 8);
            out.write(v >> 16);
            out.write(v >> 24);
            return this;
        }

        protected Writer putShort(short v) {
            out.write(v);
            out.write(v >> 8);
            return this;
        }

        protected Writer putByte(byte v) {
            out.write(v);
            return this;
        }

        /** int length, then the bytes. */
        protected Writer putByteArray(byte[] b) {
            putInt(b.length);
            out.write(b, 0, b.length);
            return this;
        }

        /** int byte length, then UTF-8. */
        protected Writer putString(String s) {
            return putByteArray(s.getBytes(UTF8));
        }

        protected Writer putTime(HLTime t) {
            return putShort(t.getYear()).putShort(t.getMonth()).putShort(t.getDayOfWeek())
                    .putShort(t.getDay()).putShort(t.getHour()).putShort(t.getMinute())
                    .putShort(t.getSecond()).putShort(t.getMillisecond());
        }

        protected byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
