/*
 * Checks the wire format rules at byte level, with no network involved. The UDP discovery reply is
 * built by reply and copied into a 40-byte buffer, then read through UDPResponse as valid or
 * invalid. HLMessage frames are built by the message classes, or by answer from a raw header and a
 * body, and parsed back. Each test stands alone and shares no state.
 */
package com.app.pentair.messages;

import com.app.pentair.System.CircuitUpdateDataStructure;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the wire format the app rests on (see HLMessage and UDPResponse).
 */
public class MessagesTest {

    // ---- UDPResponse ----

    /** A discovery reply for 127.0.0.1, TCP port 6681 (0x1A19). */
    private static byte[] reply(String name) {
        // Layout: marker at 0, IPv4 address at 4..7, TCP port little-endian at 8..9, name length
        // at 10, name from 11, checksum last. For "Pentair: 12-AB-CD" (17 characters) that is 29
        // bytes, with the checksum at index 28.
        byte[] b = new byte[12 + name.length()];
        b[0] = 2;
        b[4] = 127;
        b[7] = 1;
        b[8] = 0x19;
        b[9] = 0x1A;
        b[10] = (byte) name.length();
        for (int i = 0; i < name.length(); i++)
            b[11 + i] = (byte) name.charAt(i);
        // The sum of all earlier signed bytes, kept in its low 8 bits by the cast.
        int sum = 0;
        for (int i = 0; i < b.length - 1; i++)
            sum += b[i];
        b[b.length - 1] = (byte) sum;
        return b;
    }

    private static byte[] in40(byte[] reply) {
        // Zero-padded to 40 bytes, like a receive buffer larger than the reply.
        return Arrays.copyOf(reply, 40);
    }

    @Test
    public void udpResponse_goodReply_givesNameAddressPort() {
        UDPResponse res = new UDPResponse(in40(reply("Pentair: 12-AB-CD")));

        assertTrue(res.isValid());
        assertEquals("Pentair: 12-AB-CD", res.getGatewayName());
        assertEquals("127.0.0.1", res.getIpAddress().getHostAddress());
        assertEquals(6681, res.getPort());
    }

    @Test
    public void udpResponse_wrongMarker_isInvalid() {
        byte[] b = in40(reply("Pentair: 12-AB-CD"));
        b[0] = 3;
        // Index 11 + 17 is the checksum of a 17-character name; the marker going from 2 to 3 adds
        // 1 to the sum, and so does the checksum, so only the marker is wrong.
        b[11 + 17] += 1; // checksum still right, marker wrong

        assertFalse(new UDPResponse(b).isValid());
    }

    @Test
    public void udpResponse_inReusedBuffer_shortReplyValidButPartialReplyOverStaleBytesInvalid() {
        // The longer name makes a 39-byte reply, so bytes past the shorter reply's 29 still hold
        // its tail.
        byte[] buf = in40(reply("Pentair: 99-88-77 POOLHOUSE"));
        byte[] shorter = reply("Pentair: 12-AB-CD");

        System.arraycopy(shorter, 0, buf, 0, shorter.length);
        UDPResponse res = new UDPResponse(buf);
        // The whole shorter reply is in place, and its name length decides where it ends, so the
        // stale tail must not matter.
        assertTrue(res.isValid());
        assertEquals("Pentair: 12-AB-CD", res.getGatewayName());

        // only the first 20 bytes of the shorter reply arrive; the rest are the longer reply's
        byte[] buf2 = in40(reply("Pentair: 99-88-77 POOLHOUSE"));
        System.arraycopy(shorter, 0, buf2, 0, 20);
        // Bytes 20..28 belong to the longer reply, so name and checksum no longer agree.
        assertFalse(new UDPResponse(buf2).isValid());
    }

    @Test
    public void udpResponse_badNameLength_isInvalid() {
        // A name length of zero must be rejected.
        byte[] empty = in40(reply(""));
        assertFalse(new UDPResponse(empty).isValid());

        // Name length 28 fills the 40-byte buffer exactly and must still be rejected.
        byte[] tooLong = in40(reply("Pentair: 12-AB-CD-0123456789"));  // 28 characters
        assertFalse(new UDPResponse(tooLong).isValid());

        byte[] cut = Arrays.copyOf(reply("Pentair: 12-AB-CD"), 20);  // shorter than its length
        // The length byte says 17, but the array ends at 20 bytes, short of the 29 the reply
        // needs.
        assertFalse(new UDPResponse(cut).isValid());
    }

    // ---- HLMessage frame ----

    @Test
    public void frame_roundTripsThroughHeaderAndBody() {
        MSG_POOL_BUTTONPRESS q = MSG_POOL_BUTTONPRESS.QUERY((short) 777);
        q.setCircuitID(505);
        q.setOnOff(1);
        byte[] frame = q.asByteArray();

        // sender 777 = 0x0309, id 12530 = 0x30F2, size 12, little-endian
        assertArrayEquals(new byte[]{0x09, 0x03, (byte) 0xF2, 0x30, 12, 0, 0, 0},
                Arrays.copyOf(frame, 8));
        byte[] header = Arrays.copyOf(frame, 8);
        // The size is read from header bytes 4..7 only.
        int size = HLMessage.extractDataSize(header);
        assertEquals(12, size);
        HLMessage read = new HLMessage(header, Arrays.copyOfRange(frame, 8, 8 + size));

        assertEquals(12530, read.getMessageID());
        assertEquals(777, read.getMessageSender());
        // Parsing back must give the identical bytes, header included.
        assertArrayEquals(frame, read.asByteArray());
    }

    // ---- answers ----

    private static HLMessage answer(int id, byte[] body) {
        // The size goes in bytes 4 and 5 only, with bytes 6 and 7 zero, so bodies must stay below
        // 65536 bytes.
        byte[] header = {0, 0, (byte) id, (byte) (id >> 8), (byte) body.length, (byte) (body.length >> 8), 0, 0};
        return new HLMessage(header, body);
    }

    @Test
    public void status_parsedTwiceFromOneMessage_givesSameValues() {
        // Every value is distinct, so a field read at the wrong offset shows as a wrong number
        // below.
        HLMessage.Writer w = new HLMessage.Writer().putInt(1)
                .putByte((byte) 1).putByte((byte) 0).putByte((byte) 0).putByte((byte) 0).putByte((byte) 0)
                .putInt(75)
                .putInt(2)
                .putInt(82).putInt(1).putInt(84).putInt(90).putInt(3)
                .putInt(255).putInt(0).putInt(102).putInt(100).putInt(0)
                .putInt(1)
                .putInt(505).putInt(1).putByte((byte) 2).putByte((byte) 3).putByte((byte) 4).putByte((byte) 5)
                .putInt(745).putInt(650).putInt(-12).putInt(3200).putInt(4).putInt(5).putInt(0);
        HLMessage msg = answer(12527, w.toByteArray());

        // Two parses of one message catch a constructor that moves a read position shared with the
        // message, which would shift the second parse.
        MSG_POOL_GETSTATUS first = new MSG_POOL_GETSTATUS(msg);
        MSG_POOL_GETSTATUS second = new MSG_POOL_GETSTATUS(msg);

        for (MSG_POOL_GETSTATUS s : new MSG_POOL_GETSTATUS[]{first, second}) {
            assertEquals(12527, s.getMessageID());
            assertEquals(1, s.getM_FreezeMode());
            assertEquals(75, s.getM_AirTemp());
            // Temperature arrays pair values from the two body groups: 82 and 255, 84 and 102, and
            // so on.
            assertArrayEquals(new int[]{82, 255}, s.getM_CurrentTemp());
            assertArrayEquals(new int[]{84, 102}, s.getM_SetPoint());
            assertArrayEquals(new int[]{90, 100}, s.getM_CoolSetPoint());
            assertArrayEquals(new int[]{3, 0}, s.getM_HeatMode());
            CircuitUpdateDataStructure c = s.getCircuitArray()[0];
            assertEquals(505, c.id);
            assertEquals(1, c.state);
            // delay is the last of the four bytes after the circuit's id and state.
            assertEquals(5, c.delay);
            assertEquals(745, s.getM_PH());
            assertEquals(-12, s.getM_Saturation());
            assertEquals(5, s.getM_ORPTank());
        }
    }

    // ---- remote login ----

    @Test
    public void encodePassword_is16BytesAndDiffersForWrongPassword() {
        // Answer 15 carries the challenge as a string body.
        HLMessage msg = answer(15, new HLMessage.Writer().putString("a1b2c3d4").toByteArray());
        MSG_CHALLENGESTRING challenge = new MSG_CHALLENGESTRING(msg);

        byte[] right = challenge.encodePassword("secret");
        assertEquals("a1b2c3d4", challenge.getChallengeString());
        assertEquals(16, right.length);
        // A fresh parse gives the same 16 bytes, so the encoding depends only on the challenge and
        // the password.
        assertArrayEquals(right, new MSG_CHALLENGESTRING(msg).encodePassword("secret"));
        // The encoding is case-sensitive: "Secret" gives different bytes than "secret".
        assertFalse(Arrays.equals(right, challenge.encodePassword("Secret")));
        // An empty password still yields 16 bytes.
        assertEquals(16, challenge.encodePassword("").length);
    }
}
