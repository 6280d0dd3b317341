/*
 * Unwraps an RSA-encrypted AES key and builds an AESCiphertext with it: getInstance loads the JKS
 * keystore named by keystore using storepass, takes the private key under alias using keypass, and
 * decrypts the hex aeskey with rsapadding, by default RSA/ECB/PKCS1Padding.
 */
package com.fs.util.cipher;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.xml.bind.DatatypeConverter;

/**
 * 可指定AES密文和密钥库的AES加密类，先用密钥库私钥解密aeskey，再按AESCiphertext加解密。
 */
public class AESCiphertextByPrivateKeyFile extends AESCiphertext {

    @Override
    public CiphertextImpl getInstance(Map<String, String> params) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream input = new FileInputStream(params.get("keystore"))) {
            ks.load(input, params.get("storepass").toCharArray());
        }
        // An unknown alias gives null from getKey, so the cast passes and cipher.init fails
        // instead.
        PrivateKey privateKey = (PrivateKey) ks.getKey(params.get("alias"), params.get("keypass").toCharArray());
        Cipher cipher = Cipher.getInstance(params.getOrDefault("rsapadding", "RSA/ECB/PKCS1Padding"));
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // The AES key is handed on in hex, the form AESCiphertext takes.
        Map<String, String> aesParams = new HashMap<>(params);
        aesParams.put("aeskey", DatatypeConverter.printHexBinary(cipher.doFinal(DatatypeConverter.parseHexBinary(params.get("aeskey")))));
        return super.getInstance(aesParams);
    }
}
