package com.cyvitix.gateway_library.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts short strings (PIN, IoT credentials) with AES-GCM. The AES key is made
 * once per installation and kept in the app's private preferences file CryptoPreference, so a
 * text encrypted here can only be decrypted by the same installation; clearing the app's data
 * loses the key. The encrypted form is Base64 without line breaks: the 12-byte IV followed by the
 * cipher text and its tag.
 */
public class Crypto {

    private static final String CRYPTO_PREFERENCES = "CryptoPreference";
    private static final String KEY_AES = "aes_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    /**
     * Returns the encrypted form of plainText, or null when the cipher fails. Every call uses a
     * fresh IV, so the same text gives a different result each time.
     */
    public static String encrypt(Context context, String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e("Crypto", "encrypt " + e.toString());
            return null;
        }
    }

    /**
     * Returns the text that encrypt produced, or null when cipherText is empty, not Base64, too
     * short, or was not encrypted with this installation's key. Surrounding whitespace (such as the
     * line break a file reader appends) is ignored.
     */
    public static String decrypt(Context context, String cipherText) {
        try {
            byte[] in = Base64.decode(cipherText.trim(), Base64.NO_WRAP);
            if (in.length < IV_LENGTH + TAG_LENGTH_BITS / 8) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(context), new GCMParameterSpec(TAG_LENGTH_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e("Crypto", "decrypt " + e.toString());
            return null;
        }
    }

    /**
     * Replaces the file's content with data. A write failure is logged, not thrown.
     */
    public static void writeToFile(File file, String data) {
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(data);
        } catch (IOException e) {
            Log.e("Crypto", "writeToFile " + e.toString());
        }
    }

    /**
     * Loads the stored key, or makes and stores a new 256-bit key on first use. commit() is used so
     * that the key is on disk before anything is encrypted with it.
     */
    private static synchronized SecretKey getKey(Context context) throws GeneralSecurityException {
        SharedPreferences preferences = context.getSharedPreferences(CRYPTO_PREFERENCES, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_AES, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        preferences.edit().putString(KEY_AES, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
