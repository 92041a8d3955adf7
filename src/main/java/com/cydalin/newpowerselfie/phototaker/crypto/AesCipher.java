/*
 * Decrypts AES data held in a byte array or read from an InputStream. The stream overload reads
 * the whole stream into memory through readStream and passes the bytes to the array overload,
 * which decrypts them in one doFinal call.
 */
package com.cydalin.newpowerselfie.phototaker.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * @param raw       : key
     * @param encrypted : data
     */
    public static byte[] decrypt(byte[] raw, byte[] encrypted)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The key must be 16, 24 or 32 bytes, or init throws InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Plain "AES" leaves mode and padding to the provider default, so the data must have been
        // encrypted with that same default.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static byte[] decrypt(byte[] raw, InputStream is)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encData = readStream(is);
        return decrypt(raw, encData);
    }

    public static byte[] readStream(InputStream is) {
        byte[] data = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            bos.close();
            data = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null if an IOException occurred; the exception is only printed.
        return data;
    }
}
