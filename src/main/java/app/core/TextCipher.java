package app.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the app's stored values. AES/CBC/PKCS5Padding; the first 16 bytes of the SHA-256 digest
 * of key + salt give the key. Each encryption takes a new random IV, written ahead of the ciphertext,
 * where decrypt reads it back. encodeBytes gives Base64 text, which decrypt takes back.
 */
public class TextCipher {
    public final SecretKeySpec key;

    public TextCipher(String key, String salt) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((key + salt).getBytes(StandardCharsets.UTF_8));
        this.key = new SecretKeySpec(digest, 0, 16, "AES");
    }

    public byte[] encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] data = Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, data, 16, sealed.length);
        return data;
    }

    public byte[] decrypt(String encoded) throws Exception {
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
