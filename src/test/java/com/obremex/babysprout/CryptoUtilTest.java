/*
 * Pins CryptoUtil's encodings against independent JDK computations and fixed values. Digests and
 * signatures are URL-safe Base64 without padding, and the authorization header encodes the time as
 * four little-endian bytes. The hex helpers read and write little-endian integers and round-trip
 * byte arrays.
 */
package com.obremex.babysprout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obremex.babysprout.util.CryptoUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
    /**
     * The URL-safe alphabet without padding, the form every expected value here uses.
     */
    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

    @Test
    public void signaturesMatchTheServerContract() throws Exception {
        String text = "mama@example.com密码?>>";
        assertEquals(B64.encodeToString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))),
                CryptoUtil.md5Base64(text));

        // 0x01020304 little-endian is 04 03 02 01 -> "BAMCAQ" (padding stripped)
        assertEquals("BBSHU tok:BAMCAQ:sig", CryptoUtil.buildAuthorization("tok", 0x01020304, "sig"));
        // -1 is four 0xff bytes, and the '_' characters show that the URL-safe alphabet is used
        // instead of '/'.
        assertEquals("BBSHU tok:_____w:sig", CryptoUtil.buildAuthorization("tok", -1, "sig"));

        byte[] key = {(byte) 0xb5, (byte) 0xfa, 0x5b, 0x35, 0x5e, (byte) 0xE1, 0x7E, 0x5D};
        String url = "http://api.growth-log.example/baby/7/data";
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        // The signature is HMAC-MD5 over the url followed directly by the timestamp text, keyed
        // with the decoded key bytes.
        String expected = B64.encodeToString(mac.doFinal((url + "1700000000").getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, CryptoUtil.signWithBase64Key(B64.encodeToString(key), url, "1700000000"));
    }

    @Test
    public void hexHelpersAreLittleEndianAndRoundTrip() {
        assertEquals("04030201", CryptoUtil.intToHex(0x01020304));
        assertEquals("ffffffff", CryptoUtil.intToHex(-1));
        assertEquals(0x01020304L, CryptoUtil.hexToLong("04030201"));
        // hexToLong is unsigned, so ffffffff reads as 4294967295, not -1.
        assertEquals(4294967295L, CryptoUtil.hexToLong("ffffffff"));
        byte[] bytes = {0x00, (byte) 0xff, 0x7f, (byte) 0x80, 0x3c};
        // bytesToHex writes uppercase, while hexToBytes accepts either case.
        assertEquals("00FF7F803C", CryptoUtil.bytesToHex(bytes));
        assertArrayEquals(bytes, CryptoUtil.hexToBytes("00FF7F803C"));
        assertArrayEquals(bytes, CryptoUtil.hexToBytes("00ff7f803c"));
    }
}
