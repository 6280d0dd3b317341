/*
 * Pass-through CiphertextImpl: each encrypt and decrypt returns its argument unchanged for bytes,
 * strings and streams, and getInstance ignores its settings map and returns one shared instance.
 */
package com.fs.util.cipher;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 不加密类，不做任何加密操作，直接返回原值。
 */
public class NoCiphertext implements CiphertextImpl {

    /**
     * Created eagerly and shared by every getInstance call; the class has no other fields.
     */
    private static NoCiphertext instance = new NoCiphertext();

    @Override
    public CiphertextImpl getInstance(Map<String, String> defaultValues) throws Exception {
        return instance;
    }

    @Override
    public byte[] encrypt(byte[] plain) {
        // The same array comes back, so changes through either reference are seen by the other.
        return plain;
    }

    @Override
    public byte[] decrypt(byte[] cipher) {
        return cipher;
    }

    @Override
    public String encrypt(String text) throws Exception {
        return text;
    }

    @Override
    public String decrypt(String text) throws Exception {
        return text;
    }

    @Override
    public OutputStream encrypt(OutputStream stream) throws Exception {
        return stream;
    }

    @Override
    public InputStream decrypt(InputStream stream) throws Exception {
        return stream;
    }


}
