/*
 * Command-line tool that runs a single javax.crypto.Cipher operation on hex input. It loads either
 * a public key from an X.509 certificate file or a private key from a JKS keystore, initialises
 * the cipher with the given transformation in encrypt or decrypt mode, and prints the result as
 * upper-case hex.
 */
package com.fs.util.cipher.tool;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.xml.bind.DatatypeConverter;

/**
 * 使用证书公钥或密钥库私钥对十六进制数据进行加解密的命令行工具
 */
public class CertificateTool {

    /**
     * The first argument "public" reads an X.509 certificate. Any other value reads a JKS
     * keystore. A flag other than "-d" means encrypt. Data is taken and printed as hex. Public
     * mode reads args[4] and private mode reads args[6].
     */
    public static void main(String[] args) throws Exception {
        // && binds tighter than ||, so the test rejects fewer than 5 arguments, or fewer than 7
        // when the mode is not "public"; e.g. "private ks pw alias alg -d" has 6 and fails the
        // second test.
        if (args.length < 5 || !args[0].equals("public") && args.length < 7) {
            System.err.println("usage: java -cp privacy.jar com.fs.util.cipher.tool.CertificateTool public file algorithm -[d|e] HexStr");
            System.err.println("ex: java -cp privacy.jar com.fs.util.cipher.tool.CertificateTool public cfg/sample.cer \"RSA/ECB/PKCS1Padding\" -e 010203");
            System.err.println("usage: java -cp privacy.jar com.fs.util.cipher.tool.CertificateTool private file passwd alias algorithm -[d|e] HexStr");
            System.err.println("ex: java -cp privacy.jar com.fs.util.cipher.tool.CertificateTool private cfg/sample.keystore 123456 sample \"RSA/ECB/PKCS1Padding\" -d 811083F4A768865AB183F3968A4DDAF07C29CAF7B3D55F2D1B9C37DAFBF4177F96CDB2996A3094B3042EAF7E8EEF31E06ACD4DC199E2414AD27F504E461213228022256403D1B3B0891BBB77AA4D95018B2C1D6B05316665BD631DE569C28C1CB683BBD0F9F671EA31115E3FE7788D69CF7BDB8ABC4341CC87744915180C88CE");
            System.exit(1);
        }
        // The file is args[1] in both modes, and try-with-resources closes it after the key is
        // loaded, even on failure.
        try (FileInputStream input = new FileInputStream(args[1])) {
            if (args[0].equals("public")) {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                // generateCertificate reads the first certificate in the stream; the cast matches
                // the X.509 factory type.
                X509Certificate cert = (X509Certificate) factory.generateCertificate(input);
                PublicKey publicKey = cert.getPublicKey();
                Cipher cipher = Cipher.getInstance(args[2]);
                if (args[3].equals("-d"))
                    cipher.init(Cipher.DECRYPT_MODE, publicKey);
                else
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // doFinal handles the whole input in one call; with an RSA transformation such as
                // the usage example's, the input must fit a single block or the cipher throws.
                System.out.println(DatatypeConverter.printHexBinary(cipher.doFinal(DatatypeConverter.parseHexBinary(args[4]))));
            } else {
                // One password both opens the keystore and recovers the key entry.
                char[] passwd = args[2].toCharArray();
                KeyStore ks = KeyStore.getInstance("JKS");
                // load verifies the store with the password and throws IOException when it is
                // wrong.
                ks.load(input, passwd);
                // getKey returns null when the alias is absent, and the cast fails if the alias
                // holds a non-private key.
                PrivateKey privateKey = (PrivateKey) ks.getKey(args[3], passwd);
                Cipher cipher = Cipher.getInstance(args[4]);
                if (args[5].equals("-d"))
                    cipher.init(Cipher.DECRYPT_MODE, privateKey);
                else
                    cipher.init(Cipher.ENCRYPT_MODE, privateKey);
                System.out.println(DatatypeConverter.printHexBinary(cipher.doFinal(DatatypeConverter.parseHexBinary(args[6]))));
            }
        }
    }


}
