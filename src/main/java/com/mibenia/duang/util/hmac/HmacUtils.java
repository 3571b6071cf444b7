/*
 * Computes HMAC-SHA256 of data under the given key and returns the 32-byte digest as 64 lowercase
 * hex characters.
 */
package com.mibenia.duang.util.hmac;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    private static final String HMAC_SHA_256 = "HmacSHA256";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * HmacSHA256签名，返回小写十六进制串
     */
    public static String hmacSha256Hex(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA_256);
            mac.init(new SecretKeySpec(key, HMAC_SHA_256));
            byte[] digest = mac.doFinal(data);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Two characters per byte, high nibble first; the mask drops sign extension, so
                // byte 0xA3 (-93) gives 'a' then '3'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[digest[i] & 0x0F];
            }
            return new String(out);
        } catch (GeneralSecurityException e) {
            // Security exceptions surface unchecked, so callers need no checked handling.
            throw new IllegalArgumentException(e);
        }
    }
}
