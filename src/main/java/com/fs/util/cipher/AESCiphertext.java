/*
 * Encrypts and decrypts with AES, using Cipher objects as the sessions that
 * AbstractCiphertextWithPool manages. getInstance builds a new object from a params map: the hex
 * aeskey becomes the key, and aespadding, by default AES/ECB/PKCS5Padding, becomes the
 * transformation. The byte-array methods re-init the session they are given before calling
 * doFinal. The stream methods ignore that session and build a Cipher of their own.
 */
package com.fs.util.cipher;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * AES加密类，参数aeskey为十六进制明文密钥，aespadding为加密填充模式。
 */
public class AESCiphertext extends AbstractCiphertextWithPool<Cipher> {
    private SecretKeySpec key;
    private String transformation;

    /**
     * Returns a fresh object and leaves this one unchanged, so the receiver only acts as a
     * factory.
     */
    @Override
    public CiphertextImpl getInstance(Map<String, String> params) throws Exception {
        AESCiphertext instance = new AESCiphertext();
        instance.key = new SecretKeySpec(DatatypeConverter.parseHexBinary(params.get("aeskey")), "AES");
        instance.transformation = params.getOrDefault("aespadding", "AES/ECB/PKCS5Padding");
        return instance;
    }

    /**
     * A pooled session serves both modes, so each use sets the mode and this instance's key.
     */
    private Cipher init(Cipher cipher, int mode) throws Exception {
        cipher.init(mode, key);
        return cipher;
    }

    @Override
    protected Cipher connectSession() throws Exception {
        // An unknown transformation fails here, when the first session is made, not in
        // getInstance.
        return Cipher.getInstance(transformation);
    }

    @Override
    protected Cipher closeSession(Cipher connect) throws Exception {
        return connect;
    }

    @Override
    protected boolean isvalidSession(Cipher connect) throws Exception {
        return true;
    }

    @Override
    protected byte[] encrypt(byte[] plaintext, Cipher connect) throws Exception {
        return init(connect, Cipher.ENCRYPT_MODE).doFinal(plaintext);
    }

    @Override
    protected byte[] decrypt(byte[] ciphertext, Cipher connect) throws Exception {
        return init(connect, Cipher.DECRYPT_MODE).doFinal(ciphertext);
    }

    /**
     * The stream outlives the pooled session, so it keeps a Cipher of its own.
     */
    @Override
    protected OutputStream encrypt(OutputStream out, Cipher connect) throws Exception {
        // Closing the returned stream finishes the cipher and writes the last padded block.
        return new CipherOutputStream(out, init(connectSession(), Cipher.ENCRYPT_MODE));
    }

    @Override
    protected InputStream decrypt(InputStream in, Cipher connect) throws Exception {
        return new CipherInputStream(in, init(connectSession(), Cipher.DECRYPT_MODE));
    }
}
