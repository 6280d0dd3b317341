/*
 * Runs CertificateTool and CiphertextTool in child JVMs and checks their merged output and exit
 * code. The cases are RSA hex round trips in both key directions, usage text for too few
 * arguments, the help listing, the echo without -class, and AES encryption with a plain key or an
 * RSA-wrapped key.
 */
package com.fs.util.cipher.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * 以命令行方式运行CertificateTool和CiphertextTool的测试，工作目录下有cfg/test.keystore和cfg/test.cer
 */
public class ToolsTest {
    private static final String CERT = CertificateTool.class.getName();
    private static final String TEXT = CiphertextTool.class.getName();
    /**
     * 32 hex digits, a 16-byte AES-128 key, shared by the plain and keystore AES tests.
     */
    private static final String AES_KEY = "00112233445566778899AABBCCDDEEFF";
    // AES_KEY encrypted with the public key of cfg/test.cer
    private static final String RSA_AES_KEY = "42FFB4D1D7D9B91FAFAA3F153618AE69C7137AC57260B903BDC79E701F0AB04CDE0B676E94083F2BB31B011EBBE461539845A4A84F2CCDF4314E3A7587F980AE585D1C167C85E85C798410759A395DFD9E7C5719A9D64B7E705F03AA4895C5F1AA649D5950A01381FAC456CE2174DF291A0389B8D22FD31B819D11E0946B5428B21BB2D6A92E53C8FAB2C7F853FFEDB360D3D487379107DBAA6E9EA112CD697DB160C8EACED29D1A4D9567897993743AD812A8D039F19B75AB2BD94B7F867457090B42420E6E3149C19A7F1B71E92A3E3A69A04D37B8391BD2390ABE75E4E13A269915EA8134B715DF8400FB2C87545AA508723AA4215B524DA14A501ADE9CC3";

    /**
     * Starts java from java.home with this test's class path and merges stderr into stdout. The
     * output is read to the end before waitFor, and it serves as the failure message if the exit
     * code differs.
     */
    private static String run(int exitCode, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(out, exitCode, process.waitFor());
        return out;
    }

    @Test
    public void certificateToolRoundTripsHexBothWays() throws Exception {
        // Public-key encryption decrypted with the private key, and then the reverse, covers both
        // directions; 0A0B coming back as given shows that hex case is kept.
        String cipher = run(0, CERT, "public", "cfg/test.cer", "RSA/ECB/PKCS1Padding", "-e", "010203");
        assertEquals("010203", run(0, CERT, "private", "cfg/test.keystore", "123456", "test", "RSA/ECB/PKCS1Padding", "-d", cipher));
        cipher = run(0, CERT, "private", "cfg/test.keystore", "123456", "test", "RSA/ECB/PKCS1Padding", "-e", "0A0B");
        assertEquals("0A0B", run(0, CERT, "public", "cfg/test.cer", "RSA/ECB/PKCS1Padding", "-d", cipher));
    }

    @Test
    public void certificateToolWithAnArgumentMissingPrintsUsage() throws Exception {
        // These are three of the five arguments a public-key call takes, so the tool exits with 1
        // and prints usage.
        assertTrue(run(1, CERT, "public", "cfg/test.cer", "RSA").startsWith("usage: java -cp privacy.jar " + CERT));
    }

    @Test
    public void ciphertextToolHelpListsEveryOption() throws Exception {
        // The help output also ends with exit status 1.
        String help = run(1, TEXT, "-help");
        for (String option : new String[]{"-class", "-dec", "-aeskey", "-keystore", "-storepass", "-keypass", "-alias", "-rsapadding", "-aespadding"}) {
            assertTrue(option, help.contains(option));
        }
    }

    @Test
    public void ciphertextToolWithoutClassPrintsDataUnchanged() throws Exception {
        // Without -class the data is printed as given.
        assertEquals("hello", run(0, TEXT, "hello"));
    }

    @Test
    public void ciphertextToolAesEncryptsAndDecrypts() throws Exception {
        String cipher = run(0, TEXT, "-class", "com.fs.util.cipher.AESCiphertext", "-aeskey", AES_KEY, "hello");
        // hello, 5 bytes, pads to one 16-byte block, printed as 32 upper-case hex digits.
        assertTrue(cipher, cipher.matches("[0-9A-F]{32}"));
        assertEquals("hello", run(0, TEXT, "-class", "com.fs.util.cipher.AESCiphertext", "-aeskey", AES_KEY, "-dec", cipher));
    }

    @Test
    public void ciphertextToolAesByPrivateKeyFileUsesTheDecryptedKey() throws Exception {
        String cipher = run(0, TEXT, "-class", "com.fs.util.cipher.AESCiphertextByPrivateKeyFile", "-keystore", "cfg/test.keystore",
                "-storepass", "123456", "-keypass", "123456", "-alias", "test", "-aeskey", RSA_AES_KEY, "hello");
        // Decrypting with plain AESCiphertext and AES_KEY shows that the keystore variant
        // unwrapped RSA_AES_KEY into that same key.
        assertEquals("hello", run(0, TEXT, "-class", "com.fs.util.cipher.AESCiphertext", "-aeskey", AES_KEY, "-dec", cipher));
    }
}
