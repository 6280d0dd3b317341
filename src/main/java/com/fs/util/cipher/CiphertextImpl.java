/*
 * Contract of the cipher classes: getInstance builds a configured object from a params map, and
 * that object then encrypts and decrypts bytes, strings and streams.
 */
package com.fs.util.cipher;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 加解密接口，由getInstance按参数取得实例后对字节、文本和流进行加解密。
 */
public interface CiphertextImpl {

    CiphertextImpl getInstance(Map<String, String> params) throws Exception;

    byte[] encrypt(byte[] plain) throws Exception;

    byte[] decrypt(byte[] cipher) throws Exception;

    String encrypt(String text) throws Exception;

    String decrypt(String text) throws Exception;

    OutputStream encrypt(OutputStream stream) throws Exception;

    InputStream decrypt(InputStream stream) throws Exception;
}
