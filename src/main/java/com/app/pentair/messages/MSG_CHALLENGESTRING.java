package com.app.pentair.messages;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.security.GeneralSecurityException;

/**
 * Challenge for a remote login: query id 14 with an empty body, answer id 15.
 * <pre>
 * answer body: String challenge
 * </pre>
 * The password goes into the login (27) encoded with encodePassword: HmacMD5 with the password's
 * UTF-8 bytes as key over the challenge's UTF-8 bytes, 16 bytes.
 */
public class MSG_CHALLENGESTRING extends HLMessage {

    private static final short QUERY_ID = 14;

    private final String challengeString;

    private MSG_CHALLENGESTRING(short sender) {
        super(sender, QUERY_ID);
        challengeString = "";
    }

    public MSG_CHALLENGESTRING(HLMessage msg) {
        super(msg);
        challengeString = newReader().getString();
    }

    public static MSG_CHALLENGESTRING QUERY(short sender) {
        return new MSG_CHALLENGESTRING(sender);
    }

    public String getChallengeString() {
        return challengeString;
    }

    public byte[] encodePassword(String password) {
        byte[] key = password.getBytes(UTF8);
        // HMAC pads the key with zeros, so one zero byte is the same key as an empty one,
        // which SecretKeySpec refuses.
        if (key.length == 0)
            key = new byte[1];
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(challengeString.getBytes(UTF8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
