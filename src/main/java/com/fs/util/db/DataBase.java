/*
 * Static helpers that keep one JDBC Connection per pool name in a shared map and run queries and
 * transaction calls on it. getConn looks in the map, then asks DataBasePool, and finally reloads
 * every pool from cfg/Resource.xml through getPool. getPool reads each DatabasePool entry, picks a
 * driver, builds the URL, decrypts the password with AESCiphertextByPrivateKeyFile when a cipher
 * block is present, and opens a connection. The query and transaction helpers call getConn each
 * time, print any exception, and return null, an empty list or false instead of throwing.
 */
package com.fs.util.db;

import com.fs.util.character.StringUtil;
import com.fs.util.cipher.AESCiphertextByPrivateKeyFile;
import com.fs.util.object.ObjectUtil;
import com.fs.util.xml.XmlDocument;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作工具类
 */
public class DataBase {
    /**
     * Shared by all pools and set per entry just before Class.forName; an entry with an
     * unsupported type and no driver attribute leaves the previous entry's value in place.
     */
    private static String driverName = null;//驱动类
    private static final String oracleDriver = "oracle.jdbc.driver.OracleDriver";//oracle驱动类名
    private static final String mysqlDriver = "com.mysql.jdbc.Driver";//mysql驱动类名
    /**
     * Keyed by pool name; getPool stores null for a pool whose connection failed, so an entry can
     * exist with no connection.
     */
    private static Map<String, Connection> connectionMap = new HashMap<String, Connection>();

    public DataBase() {
        // The new DataBasePool is not kept, so only its constructor's effects remain.
        new DataBasePool("cfg/Resource.xml");
    }

    public static void Prepare() {
        new DataBasePool("cfg/Resource.xml");
    }

    public static Connection getConn(String dpool) {
        if (dpool == null) return null;

        // Lookup order: the cached map, then DataBasePool, then a full reload from the
        // configuration.
        Connection conn = connectionMap.get(dpool);
        if (conn == null) {
            try {
                conn = DataBasePool.getSession(dpool, 10);
                // The session is cached under the pool name, so later calls skip DataBasePool.
                if (conn != null) connectionMap.put(dpool, conn);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // A null map entry from an earlier failed connect also reaches this point, and getPool
        // then retries every pool.
        if (conn == null) {
            getPool();
            // containsKey can be true for a null value, in which case null is returned.
            if (!connectionMap.containsKey(dpool)) return null;
            conn = connectionMap.get(dpool);
        }

        return conn;
    }

    // 根据dBpool关闭数据库连接
    public static void closeConn(String dpool) {
        // Removing first drops the entry even when close throws.
        Connection conn = connectionMap.remove(dpool);
        if (conn == null) return;
        try {
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //connectionMap中的数据库连接全部关闭
    public static void closeConn() {
        // Null entries are skipped and close failures are only printed, so every connection is
        // tried before the map is cleared.
        for (String dbpool : connectionMap.keySet()) {
            Connection conn = connectionMap.get(dbpool);
            if (conn == null) continue;
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        connectionMap.clear();
    }


    /**
     * Walks DatabasePool[1], [2] and so on (XPath indexes start at 1), closing any cached
     * connection for each name before reopening it; it returns when an entry has no name
     * attribute.
     */
    public static void getPool() {
        String resource = "cfg/Resource.xml";
        XmlDocument xmlConfigUtil = new XmlDocument(resource);
        int i = 0;
        String[] Name = {"name", "sid", "type", "host", "port", "username", "password", "size", "url", "driver"};
        // Value[j] holds the attribute named Name[j], e.g. Value[0] is the pool name, Value[6] the
        // password, Value[8] the url and Value[9] the driver.
        String[] Value = new String[20];
        // 加密配置项
        String[] cipherName = { "keystore", "storepass", "keypass", "alias", "aeskey" };

        while (true) {
            i++;
            boolean isEncrypt = false;
            Map<String, String> cipValue = new HashMap<>();
            int j;
            for (j = 0; j < Name.length; j++) {
                String path = String.format("Database/DatabasePool[%d]/@%s", i, Name[j]);
                Value[j] = xmlConfigUtil.getNodeValue(path);

            }

            // 获取Resource.xml中解密配置项的数量
            int propertySize = xmlConfigUtil.getCount("Database/DatabasePool["+i+"]/cipher/property");
            // Five or more property elements mark the password as encrypted; one to four print a
            // warning, and the password is then used as it stands.
            if (propertySize >= 5) {
                isEncrypt = true;
            }else if(propertySize > 0){
                System.out.println("解密缺失必要配置！");
            }

            // Database/DatabasePool/cipher/property ,将所有解密配置项取出放入map里面
            for (j = 0; j < cipherName.length; j++) {

                // For each wanted name, the first property carrying that name supplies the value.
                for (int propertyIndex = 1; propertyIndex <= propertySize; propertyIndex++) {
                    String path = String.format("Database/DatabasePool[%d]/cipher/property[%d]/@%s", i, propertyIndex, "name");
                    String cipName = xmlConfigUtil.getNodeValue(path);
                    if (cipherName[j].equals(cipName)) {
                        String valPath = String.format("Database/DatabasePool[%d]/cipher/property[%d]/@%s", i, propertyIndex, "value");
                        cipValue.put(cipName, xmlConfigUtil.getNodeValue(valPath));
                        break;
                    }
                }
            }

            // The end of the list is found only after the cipher settings are read, and the return
            // skips the failure message below.
            if (Value[0] == null) {
                return;
            }

            String type = Value[2];
            String driver = Value[9];
            // 设置驱动类
            if (driver != null) {
                driverName = driver;
            } else if (type.equalsIgnoreCase("oracle")) {
                driverName = oracleDriver;
            } else if (type.equalsIgnoreCase("mysql")) {
                driverName = mysqlDriver;
            } else {
                System.out.println("不支持的数据库类型");
            }

            String url = Value[8];
            // Without a url attribute an Oracle thin URL is built whatever the type, e.g. host
            // db1, port 1521 and sid orcl give "jdbc:oracle:thin:@db1:1521/orcl".
            if (url == null) {

                url = String.format("jdbc:oracle:thin:@%s:%s/%s", Value[3], Value[4], Value[1]);
            }
            String user = Value[5];
            String password = null;
            if (isEncrypt) {
                // 使用AES密钥库解密密码
                AESCiphertextByPrivateKeyFile aesCipher = new AESCiphertextByPrivateKeyFile();
                try {
                    // A decryption failure is printed and password stays null.
                    password = aesCipher.getInstance(cipValue).decrypt(Value[6]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                password = Value[6];
            }
            // A null password, from a missing attribute or a failed decryption, stops the scan, so
            // later pools stay unloaded.
            if (password == null) {
                break;
            }
            // 先关闭该池已有的连接
            closeConn(Value[0]);
            try {
                // Loading the driver class lets it register with DriverManager before
                // getConnection.
                Class.forName(driverName);
                Connection conn = DriverManager.getConnection(url, user, password);
                connectionMap.put(Value[0], conn);
                System.out.println(String.format("创建%s连接池成功！", Value[0]));
            } catch (SQLException e) {
                // Storing null keeps the pool name visible to containsKey in getConn.
                connectionMap.put(Value[0], null);
                System.out.println(String.format("创建%s连接失败 url：%s，user：%s，password：%s", Value[0], url, user, "******"));

                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Reached only through the break on a null password.
        System.out.println("dbPool:" + Value[0] + "--密码获取失败！");

    }

    /**
     * Reads the first row at a 1-based column index; no rows, a failed query or a missing
     * connection all end in a printed exception and null, and closing the statement also closes
     * its ResultSet.
     */
    public static String getValueOne(String dPool, String sql, int index) {
        Connection conn = getConn(dPool);
        String value = null;

        try (PreparedStatement preparedStatement = conn.prepareStatement(sql)) {
            ResultSet resultSet = preparedStatement.executeQuery();
            resultSet.next();
            value = resultSet.getString(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same as the index version but picks the column by its label.
     */
    public static String getValueOne(String dPool, String sql, String columnName) {
        Connection conn = getConn(dPool);
        String value = null;
        try (PreparedStatement preparedStatement = conn.prepareStatement(sql)) {
            ResultSet resultSet = preparedStatement.executeQuery();
            resultSet.next();
            value = resultSet.getString(columnName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 执行查询并返回结果集，此方法当前resultset没释放，查询所有数据用
     */

    public static ResultSet getResultset(String dPool, String sql) {
        // Null comes back both when the pool has no connection and when the query fails.
        Connection conn = getConn(dPool);
        ResultSet resultSet = null;
        try {
            PreparedStatement preparedStatement = conn.prepareStatement(sql);
            resultSet = preparedStatement.executeQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultSet;
    }

    /**
     * 获取表的所有列名
     */
    public static List<String> getColumns(String dbpool, String tableName) {
        List<String> list = new ArrayList<String>();
        try {
            DatabaseMetaData metaData = getConn(dbpool).getMetaData();
            // A null catalog and "%" schema pattern match every schema, so same-named tables in
            // several schemas all add columns; tableName is itself a pattern, and column 4 of the
            // metadata row is COLUMN_NAME.
            ResultSet resultSet = metaData.getColumns(null, "%", tableName, "%");
            while (resultSet.next()) {
                list.add(resultSet.getString(4));
            }
            resultSet.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * 读取下一行，将各列值按驼峰字段名设置到object中，有数据时返回true
     */
    public static boolean fetchCursor(Object object, List<String> columns, ResultSet resultSet) {
        boolean hasRow = false;
        try {
            // Advances the cursor once per call; values are read with getString by the original
            // column name and set as strings.
            hasRow = resultSet.next();
            if (hasRow) {
                for (String column : columns) {
                    String fieldName = StringUtil.lineToHump(column);
                    ObjectUtil.setObjField(object, fieldName, resultSet.getString(column));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hasRow;
    }

    /**
     * 设置事务模式为手动提交
     */
    public static void setFalseCommit(Connection conn) {
        try {
            // Failures are only printed, so the caller cannot tell whether auto-commit was turned
            // off.
            conn.setAutoCommit(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置事务模式为手动提交
     */
    public static void setFalseCommit(String dbpool) {
        try {
            getConn(dbpool).setAutoCommit(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交当前事务的所有更改，成功时返回true
     */
    public static boolean commit(String dbpool) {
        // Any exception, including a missing connection, gives false.
        try {
            getConn(dbpool).commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 撤销当前事务中的所有更改
     */
    public static void rollback(String dbpool) {
        try {
            // Failures are printed and not reported to the caller.
            getConn(dbpool).rollback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
