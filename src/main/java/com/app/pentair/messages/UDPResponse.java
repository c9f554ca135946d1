package com.app.pentair.messages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

/**
 * A controller's answer to the discovery datagram, at most 40 bytes:
 * <pre>
 * [0-3]        int 2 (marker), little-endian
 * [4-7]        IPv4 address, network order
 * [8-9]        short TCP port, little-endian
 * [10]         byte n = name length (1..27)
 * [11..10+n]   name, ASCII
 * [11+n]       checksum = (sum of bytes 0..10+n) &amp; 0xFF
 * </pre>
 * The buffer is parsed in the constructor, so it may be reused afterwards. A reply that does not
 * fill its own length, read over stale bytes of a longer earlier reply, fails the checksum.
 */
public class UDPResponse {

    private static final int MARKER = 2;
    private static final int MAX_NAME_LENGTH = 27;

    private final boolean valid;
    private final String gatewayName;
    private final InetAddress ipAddress;
    private final int port;

    public UDPResponse(byte[] buf) {
        int n = buf.length > 10 ? buf[10] : 0;
        valid = buf.length > 11 + n && n >= 1 && n <= MAX_NAME_LENGTH
                && readInt(buf) == MARKER && checksum(buf, 11 + n) == buf[11 + n];
        if (valid) {
            gatewayName = new String(buf, 11, n, Charset.forName("US-ASCII"));
            ipAddress = toAddress(new byte[]{buf[4], buf[5], buf[6], buf[7]});
            port = (buf[8] & 0xFF) | (buf[9] & 0xFF) << 8;
        } else {
            gatewayName = "";
            ipAddress = null;
            port = 0;
        }
    }

    private static int readInt(byte[] b) {
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    private static byte checksum(byte[] b, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += b[i];
        }
        return (byte) sum;
    }

    private static InetAddress toAddress(byte[] ip) {
        try {
            return InetAddress.getByAddress(ip);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e); // only for a wrong length
        }
    }

    public boolean isValid() {
        return valid;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }
}
