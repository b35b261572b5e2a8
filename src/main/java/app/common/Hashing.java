/*
 * Hashes text as UTF-8 with SHA-256 and returns the 32-byte digest as a 64-character lowercase hex
 * string.
 */
package app.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 SHA-256 hex helper
 */
public abstract class Hashing {
    public static String sha256Hex(String textInput) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(textInput.getBytes("UTF-8"));
        final byte[] resultByte = digest.digest();
        final StringBuilder builder = new StringBuilder();

        for (int i = 0; i < resultByte.length; i++) {
            // Two hex digits per byte; Formatter reads a negative byte as unsigned, so -1 prints
            // ff.
            builder.append(String.format("%02x", resultByte[i]));
        }

        return builder.toString();
    }
}
