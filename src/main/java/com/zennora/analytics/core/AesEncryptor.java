/*
 * Encrypts a string with AES in CBC mode without cipher padding, space-padding the text itself to
 * a 16-byte multiple and returning the ciphertext through ByteEncoder.
 */
package com.zennora.analytics.core;

import com.zennora.analytics.support.util.ByteEncoder;
import com.zennora.analytics.support.util.ErrorLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    // Pads with spaces to a multiple of 16; an aligned string gets a full extra block.
    private static String padToBlockSize(String str) {
        int block = 16;
        // Counts bytes in the platform charset, not chars: a 20-byte string gives 4 here and gets
        // 12 spaces, reaching 32 bytes.
        int len = str.getBytes().length % block;

        for (int i = 0; i < block - len; i++) {
            str += " ";
        }

        return str;
    }

    public static String encryptAes(String value, String key, String iv) {
        String ret = value;

        if (value != null && value.length() != 0) {
            // With no key or IV the input is returned unencrypted; AES also needs a 16-, 24- or
            // 32-byte key and a 16-byte IV, or init throws.
            if (key != null && key.length() != 0 && iv != null && iv.length() != 0) {
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
                SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

                    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
                    byte[] encrypted = cipher.doFinal(padToBlockSize(value).getBytes());
                    ret = ByteEncoder.encode(encrypted);
                } catch (Exception e) {
                    // Failures are logged and then rethrown unchecked, so callers see an
                    // IllegalStateException.
                    ErrorLogger.log(e);
                    throw new IllegalStateException(e);
                }
            }
        } else {
            ret = "";
        }

        return ret;
    }
}
