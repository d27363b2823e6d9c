/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, using a 256-bit key taken
 * from the SHA-256 hash of the key string. encrypt draws a fresh random IV on every call and puts
 * it before the cipher text, then Base64-encodes the result without line breaks. decrypt splits
 * the decoded bytes at IV_LENGTH to undo this, so both methods depend on this exact layout.
 */
package com.beldarix.progress.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short texts under a key string (hashed with SHA-256). The result is Base64
 * text holding a random IV followed by the cipher text. Decrypting a value that was not made by
 * encrypt with the same key throws.
 */
public class EncryptingUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The AES block size in bytes, which is also the IV length CBC needs.
     */
    private static final int IV_LENGTH = 16;

    private EncryptingUtils() {
    }

    public static String encrypt(String key, String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on every call makes the same text encrypt to a different string each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The layout is IV then cipher text. For example, 5 bytes of text pad to 16, which gives
        // 32 bytes in total and 44 Base64 characters.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws GeneralSecurityException {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        // The 32-byte digest is used directly as the AES key, so a key string of any length maps
        // to one fixed-size key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
