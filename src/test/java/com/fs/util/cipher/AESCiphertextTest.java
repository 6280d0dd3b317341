/*
 * Tests AESCiphertext through CiphertextImpl while its sessions are pooled. Instances with other
 * keys or paddings must keep their own settings. A subclass with another session type must get
 * only its own sessions. Streams must round-trip even when the pooled session is reused while a
 * stream is open.
 */
package com.fs.util.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * AESCiphertext经会话池加解密的测试
 */
public class AESCiphertextTest {

    /**
     * Puts aespadding in only when it is given, so null leaves the PKCS5 default.
     */
    private static CiphertextImpl aes(String key, String padding) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("aeskey", key);
        if (padding != null) {
            params.put("aespadding", padding);
        }
        return new AESCiphertext().getInstance(params);
    }

    @Test
    public void instancesWithOtherKeysAndPaddingsKeepTheirOwn() throws Exception {
        CiphertextImpl first = aes("00112233445566778899AABBCCDDEEFF", null);
        // 48 hex digits make a 24-byte AES-192 key, beside the 16-byte keys of the other two.
        CiphertextImpl second = aes("FFEEDDCCBBAA99887766554433221100FFEEDDCCBBAA9988", null);
        CiphertextImpl noPadding = aes("00112233445566778899aabbccddeeff", "AES/ECB/NoPadding");
        byte[] block = "0123456789abcdef".getBytes();

        byte[] firstCipher = first.encrypt(block);
        byte[] secondCipher = second.encrypt(block);
        byte[] noPaddingCipher = noPadding.encrypt(block);
        // PKCS5 adds a whole block to a full 16-byte input, so 16 bytes become 32; NoPadding keeps
        // 16.
        assertEquals(32, firstCipher.length);
        assertEquals(16, noPaddingCipher.length);
        // Decrypting in a different order than encrypting would expose a session still set up with
        // another instance's key.
        assertArrayEquals(block, second.decrypt(secondCipher));
        assertArrayEquals(block, first.decrypt(firstCipher));
        assertArrayEquals(block, noPadding.decrypt(noPaddingCipher));
        assertEquals("hello", second.decrypt(second.encrypt("hello")));
    }

    @Test
    public void aSessionTypeOfAnotherSubclassIsNotHandedOn() throws Exception {
        // Encrypting with AES first leaves a Cipher session behind before the anonymous subclass
        // asks for one.
        aes("00112233445566778899AABBCCDDEEFF", null).encrypt(new byte[1]);
        // its session is the suffix that encrypt appends
        CiphertextImpl suffix = new AbstractCiphertextWithPool<StringBuilder>() {
            public CiphertextImpl getInstance(Map<String, String> params) { return this; }
            protected StringBuilder connectSession() { return new StringBuilder("!"); }
            protected StringBuilder closeSession(StringBuilder connect) { return connect; }
            protected boolean isvalidSession(StringBuilder connect) { return true; }
            protected byte[] encrypt(byte[] plaintext, StringBuilder connect) { return (new String(plaintext) + connect).getBytes(); }
            protected byte[] decrypt(byte[] ciphertext, StringBuilder connect) { return null; }
            protected OutputStream encrypt(OutputStream out, StringBuilder connect) { return null; }
            protected InputStream decrypt(InputStream in, StringBuilder connect) { return null; }
        };
        // Getting a! shows that encrypt ran on a session from this subclass's own connectSession.
        assertArrayEquals("a!".getBytes(), suffix.encrypt("a".getBytes()));
    }

    @Test
    public void streamsRoundTrip() throws Exception {
        CiphertextImpl aes = aes("00112233445566778899AABBCCDDEEFF", null);
        ByteArrayOutputStream cipher = new ByteArrayOutputStream();
        // Closing the stream at the end of the try block writes the final padded block before the
        // size is read.
        try (OutputStream out = aes.encrypt(cipher)) {
            out.write("a text ".getBytes());
            // the pooled session is used again meanwhile; the stream keeps its own
            aes.encrypt(new byte[1]);
            out.write("longer than one block".getBytes());
        }
        // 7 plus 21 plaintext bytes make 28, which pads to two blocks, or 32 bytes; the byte
        // encrypted mid-stream is not among them.
        assertEquals(32, cipher.size());
        assertEquals("a text longer than one block",
                new String(aes.decrypt(new ByteArrayInputStream(cipher.toByteArray())).readAllBytes()));
    }
}
