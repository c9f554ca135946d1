package com.app.pentair.messages;

/**
 * The discovery datagram sent to UDP port 1444: 8 bytes, int 1 then int 0, little-endian.
 */
public class UDPBroadcast {

    /**
     * A new array on every call, so one shared instance can be sent from any thread.
     */
    public byte[] asByteArray() {
        return new byte[]{1, 0, 0, 0, 0, 0, 0, 0};
    }
}
