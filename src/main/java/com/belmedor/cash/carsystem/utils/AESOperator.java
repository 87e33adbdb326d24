/*
 * Encrypts and decrypts text with AES in CBC mode, carrying the ciphertext as Base64. makeToken is
 * the only public way to encrypt, and it encrypts the current time in milliseconds. Each call
 * builds a fresh Cipher, so the singleton holds no cipher state.
 */
package com.belmedor.cash.carsystem.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密(AES/CBC/PKCS5Padding，Base64文本)；16字节密钥取自密钥串的MD5
 */
public class AESOperator {

    private static final String KEY = "";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static AESOperator instance;

    private AESOperator() {
    }

    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    private String encrypt(String src) throws Exception {
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
        // NO_WRAP keeps the Base64 on one line, so the token carries no line breaks.
        return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String src) throws Exception {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE);
        // trim drops surrounding whitespace, and DEFAULT decoding also accepts line-wrapped input;
        // a wrong key or bad padding makes doFinal throw.
        return new String(cipher.doFinal(Base64.decode(src.trim(), Base64.DEFAULT)), "UTF-8");
    }

    /**
     * 令牌：加密后的当前时间毫秒数
     */
    public static String makeToken() throws Exception {
        return getInstance().encrypt(String.valueOf(System.currentTimeMillis()));
    }

    private static Cipher cipher(int mode) throws Exception {
        // MD5 always yields 16 bytes, which gives an AES-128 key; the same bytes are passed as the
        // IV, which CBC requires to be one 16-byte block.
        byte[] key = MessageDigest.getInstance("MD5").digest(KEY.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher;
    }
}
