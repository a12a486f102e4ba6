package app.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the app's stored values. AES/CBC/PKCS5Padding; the SHA-256 digest of key + salt gives
 * the 16-byte key (first half) and the IV (second half). encodeBytes gives Base64 text, which
 * decrypt takes back.
 */
public class TextCipher {
    public final SecretKeySpec key;
    public final IvParameterSpec iv;

    public TextCipher(String key, String salt) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((key + salt).getBytes(StandardCharsets.UTF_8));
        this.key = new SecretKeySpec(digest, 0, 16, "AES");
        this.iv = new IvParameterSpec(digest, 16, 16);
    }

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] decrypt(String encoded) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher.doFinal(Base64.decode(encoded, Base64.DEFAULT));
    }

    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
