/*
 * Command-line front end that reads "-name value" options, loads the CiphertextImpl class named by
 * -class through reflection, passes the collected option map to its getInstance, and prints the
 * encrypted or decrypted last argument. Without -class it uses NoCiphertext, so the text comes
 * back unchanged.
 */
package com.fs.util.cipher.tool;

import com.fs.util.cipher.CiphertextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 密文工具类，参数-help可查看所有参数
 */
public class CiphertextTool {
    private static final String PARAM_CLASS = "class";
    private static final String PARAM_DECRYPT = "dec";
    /**
     * Help text keyed by option name; it also decides which options are copied into the settings
     * map, and as a HashMap it lists them in no fixed order.
     */
    private static final Map<String, String> COMMAND_PARAMS = new HashMap<String, String>();

    static {
        COMMAND_PARAMS.put(PARAM_CLASS, "[加密类], 必选\n" +
                "\t\t* 1. AES加密类[com.fs.util.cipher.AESCiphertext]\n" +
                "\t\t* 2. 可指定AES密文和密钥库的AES加密类[com.fs.util.cipher.AESCiphertextByPrivateKeyFile]");
        COMMAND_PARAMS.put(PARAM_DECRYPT, "表示解密操作, 默认为加密操作");

        COMMAND_PARAMS.put("aeskey", "[密钥值], 必选, 加密类1时明文, 加密类2时密文");
        COMMAND_PARAMS.put("keystore", "[密钥库], 加密类2时必选");
        COMMAND_PARAMS.put("storepass", "[密钥库密码], 加密类2时必选");
        COMMAND_PARAMS.put("keypass", "[密钥密码], 加密类2时必选");
        COMMAND_PARAMS.put("alias", "[密钥别名], 加密类2时必选");
        COMMAND_PARAMS.put("rsapadding", "[RSA加密填充模式], 可选, 默认[RSA/ECB/PKCS1Padding]");
        COMMAND_PARAMS.put("aespadding", "[AES加密填充模式], 可选, 默认[AES/ECB/PKCS5Padding]");
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        String className = "com.fs.util.cipher.NoCiphertext";
        boolean isDec = false;

        // No arguments or a leading -help prints the help and exits with status 1.
        if ((args.length < 1) || (args[0].equals("-help"))) {
            StringBuffer help = new StringBuffer("文本加密工具");
            help.append("\n\n");
            help.append("参数:");
            help.append("\n\n");
            for (Map.Entry<String, String> kv : COMMAND_PARAMS.entrySet()) {
                // "%15s" right-aligns the dashed option name in a 15-column field.
                help.append(String.format("%15s\t%s\n", "-" + kv.getKey(), kv.getValue()));
            }
            help.append("\n\t\t[待加密或解密数据]\n");
            System.out.println(help);
            System.exit(1);
        }

        // The last argument is always the data, so the loop stops before it; e.g. "-dec -aeskey K
        // DATA": i=0 sets isDec, i=1 stores aeskey=K and moves i to 2, then i becomes 3 and the
        // loop ends.
        for (int i = 0; i < args.length - 1; i++) {
            // substring(1) drops the first character whatever it is; an unknown name takes no
            // value, so its value is read next as an option name.
            String cmd = args[i].substring(1);
            switch (cmd) {
                case PARAM_CLASS:
                    className = args[++i];
                    break;
                case PARAM_DECRYPT:
                    isDec = true;
                    break;
                default:
                    if (COMMAND_PARAMS.containsKey(cmd)) {
                        params.put(cmd, args[++i]);
                    }
                    break;
            }
        }

        // Class.newInstance needs a public no-argument constructor; this object serves as a
        // factory, and the object getInstance(params) returns does the work.
        CiphertextImpl ciphertext = (CiphertextImpl) Class.forName(className).newInstance();
        if (isDec)
            System.out.println(ciphertext.getInstance(params).decrypt(args[args.length - 1]));
        else
            System.out.println(ciphertext.getInstance(params).encrypt(args[args.length - 1]));
    }
}
