/*
 * Loads each DatabasePool element of an XML file into a static name-to-settings map, and
 * getSession later opens a new JDBC connection from those settings. When no driver is given, the
 * type attribute picks one. A missing url is built as an Oracle thin URL from host, port and sid.
 * The password is decrypted when enough cipher properties are present. Because the map is static,
 * every constructor call adds to what earlier calls loaded and can overwrite it.
 */
package com.fs.util.db;

import com.fs.util.cipher.AESCiphertextByPrivateKeyFile;
import com.fs.util.xml.XmlDocument;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库连接池配置，按池名保存Resource.xml中各连接池的驱动、url、用户名和密码，取连接时再打开
 */
public class DataBasePool {
    // 池名 -> {driver, url, username, password}
    private static Map<String, String[]> pools = new HashMap<String, String[]>();

    public DataBasePool(String resource) {
        XmlDocument xml = new XmlDocument(resource);
        int count = xml.getCount("Database/DatabasePool");
        // XPath positions count from 1.
        for (int i = 1; i <= count; i++) {
            String pool = "Database/DatabasePool[" + i + "]";
            String type = xml.getNodeValue(pool + "/@type");
            String driver = xml.getNodeValue(pool + "/@driver");
            if (driver == null && "oracle".equalsIgnoreCase(type)) {
                driver = "oracle.jdbc.driver.OracleDriver";
            } else if (driver == null && "mysql".equalsIgnoreCase(type)) {
                driver = "com.mysql.jdbc.Driver";
            }
            String url = xml.getNodeValue(pool + "/@url");
            if (url == null) {
                url = String.format("jdbc:oracle:thin:@%s:%s/%s", xml.getNodeValue(pool + "/@host"),
                        xml.getNodeValue(pool + "/@port"), xml.getNodeValue(pool + "/@sid"));
            }
            String password = xml.getNodeValue(pool + "/@password");
            int propertySize = xml.getCount(pool + "/cipher/property");
            // Five is the number of keys the private-key cipher requires: keystore, storepass,
            // keypass, alias and aeskey.
            if (propertySize >= 5) {
                // 使用AES密钥库解密密码，同名配置项取第一个
                Map<String, String> cipValue = new HashMap<>();
                for (int j = 1; j <= propertySize; j++) {
                    String property = pool + "/cipher/property[" + j + "]";
                    cipValue.putIfAbsent(xml.getNodeValue(property + "/@name"), xml.getNodeValue(property + "/@value"));
                }
                try {
                    password = new AESCiphertextByPrivateKeyFile().getInstance(cipValue).decrypt(password);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A pool whose password can't be decrypted is left out, and later pools still
                    // load.
                    continue;
                }
            }
            // A repeated name replaces the earlier pool.
            pools.put(xml.getNodeValue(pool + "/@name"),
                    new String[]{driver, url, xml.getNodeValue(pool + "/@username"), password});
        }
    }

    /**
     * 打开该池的连接，登录超时为seconds秒；文件中没有该池时返回null
     */
    public static Connection getSession(String name, int seconds) throws SQLException {
        String[] pool = pools.get(name);
        if (pool == null) return null;
        try {
            Class.forName(pool[0]);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The login timeout is global to DriverManager, not set per pool.
        DriverManager.setLoginTimeout(seconds);
        return DriverManager.getConnection(pool[1], pool[2], pool[3]);
    }
}
