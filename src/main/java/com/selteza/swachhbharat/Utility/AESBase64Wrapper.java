/*
 * Turns a string into Base64 ciphertext and back. A key and IV are derived from the salt on every
 * call, so both sides must use the same salt for the result to match.
 */
package com.selteza.swachhbharat.Utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The token encoding the server expects: AES/CBC/PKCS5Padding whose key and IV are the two halves
 * of the SHA-256 of the salt (the request's millisecond timestamp), Base64 without line breaks.
 */
public class AESBase64Wrapper {

    public String encryptAndEncode(String text, String salt) {
        try {
            // The text is encrypted as UTF-8 bytes; checked crypto errors are rethrown unchecked,
            // so callers need no try block.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, salt).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike encryptAndEncode, crypto failures reach the caller, such as bad padding when the salt
     * differs from the one used to encrypt.
     */
    public String decodeAndDecrypt(String base64, String salt) throws GeneralSecurityException {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, salt).doFinal(Base64.decode(base64, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode, String salt) throws GeneralSecurityException {
        // The 32-byte digest is split so that bytes 0 to 15 become the AES-128 key and bytes 16 to
        // 31 the IV.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return cipher;
    }
}
