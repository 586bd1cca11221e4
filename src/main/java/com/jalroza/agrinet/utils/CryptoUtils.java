/*
 * Encrypts and decrypts text with AES in CBC mode and computes uppercase hex MD5 checksums of
 * files. The constructor derives the key and IV into static fields that encrypt and decrypt share,
 * so an instance must be constructed before either is called. fileMd5 is static and needs none of
 * that state. Any failure is printed and passed to ErrorReporter, and the method then returns an
 * empty string instead of throwing.
 */
package com.jalroza.agrinet.utils;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static SecretKeySpec secretKey;
    private static AlgorithmParameterSpec ivSpec;
    private static Cipher cipher;

    public CryptoUtils() {
        try {
            // A SHA-256 digest is always 32 bytes, so the copy fills the whole array and gives a
            // 256-bit AES key from a passphrase of any length.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            String password = "PLACEHOLDER_ENCRYPTION_PASSPHRASE";
            md.update(password.getBytes("UTF-8"));
            byte[] key = new byte[32];
            System.arraycopy(md.digest(), 0, key, 0, 32);

            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            secretKey = new SecretKeySpec(key, "AES");
            ivSpec = createIv();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
    }

    public static String fileMd5(String filepath) {
        String returnVal = "";
        try {
            InputStream input = new FileInputStream(filepath);
            byte[] buffer = new byte[1024];
            MessageDigest md5Hash = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                numRead = input.read(buffer);
                if (numRead > 0)
                    md5Hash.update(buffer, 0, numRead);
            }
            input.close();

            byte[] md5Bytes = md5Hash.digest();
            for (byte md5Byte : md5Bytes) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair:
                // byte 0x0A gives 266, then "10a", then "0a". A 16-byte digest therefore yields 32
                // characters.
                returnVal += Integer.toString((md5Byte & 0xff) + 0x100, 16).substring(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
        return returnVal.toUpperCase();
    }

    public String decrypt(String cipherText) {
        String decrypted = "";
        try {
            // The shared cipher is re-initialised on every call. decrypt only succeeds on Base64
            // data made with the same key and the same fixed IV that encrypt uses.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] original = Base64.decode(cipherText, Base64.DEFAULT);
            decrypted = new String(cipher.doFinal(original), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
        return decrypted;
    }

    public String encrypt(String plainText) {
        String encrypted = "";
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
            encrypted = new String(Base64.encode(cipherText, Base64.DEFAULT), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }
        return encrypted;
    }

    /**
     * The same fixed IV is built on every call, and encrypt and decrypt rely on it being
     * identical.
     */
    public AlgorithmParameterSpec createIv() {
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0x00);
        return new IvParameterSpec(iv);
    }
}
