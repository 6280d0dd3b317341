/*
 * Integration tests of DataBase over pools test, secure, plain and ora. Class setup creates a
 * database user and recreates fs_user with two rows through pool test. The tests share that table
 * and the pooled connections, so row 4, committed in one test, stays for the others. Class
 * teardown checks that closeConn closes an open connection and that getConn then opens a new one.
 */
package com.fs.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mysql.cj.jdbc.JdbcConnection;

/**
 * DataBase对127.0.0.1:3306上MariaDB的测试，连接池配置为工作目录下的cfg/Resource.xml
 */
public class DataBaseTest {

    /**
     * fetchCursor的目标对象，没有remark字段
     */
    static class User {
        /**
         * These are the camel-case forms of user_id and USER_NAME, which fetchCursor is expected
         * to fill as strings.
         */
        private String userId;
        private String userName;
    }

    @BeforeClass
    public static void createTable() throws Exception {
        DataBase.Prepare();
        Statement statement = DataBase.getConn("test").createStatement();
        // CREATE OR REPLACE and GRANT let setup run again on a database that already has the user
        // and table.
        statement.execute("CREATE OR REPLACE USER 'privacy'@'%' IDENTIFIED BY 'secret'");
        statement.execute("GRANT ALL ON test.* TO 'privacy'@'%'");
        // USER_NAME in upper case and user_id in lower case both map to camel-case fields, while
        // remark has no field.
        statement.execute("CREATE OR REPLACE TABLE fs_user (user_id INT, USER_NAME VARCHAR(20), remark VARCHAR(20))");
        insert(DataBase.getConn("test"), 1, "li");
        insert(DataBase.getConn("test"), 2, "wang");
    }

    private static void insert(Connection conn, int id, String name) throws Exception {
        PreparedStatement statement = conn.prepareStatement("INSERT INTO fs_user (user_id, USER_NAME) VALUES (?, ?)");
        statement.setInt(1, id);
        statement.setString(2, name);
        statement.executeUpdate();
    }

    @AfterClass
    public static void closeConnClosesEveryConnection() throws Exception {
        // Held across closeConn to check that this connection was closed and that getConn hands
        // out a new open one.
        Connection conn = DataBase.getConn("test");
        DataBase.closeConn();
        assertTrue(conn.isClosed());
        assertFalse(DataBase.getConn("test").isClosed());
    }

    @Test
    public void getConnOpensThePoolsOfTheFile() throws Exception {
        Connection secure = DataBase.getConn("secure");
        assertFalse(secure.isClosed());
        assertNull(DataBase.getConn("nosuch"));
        // getPool, run for the unknown name, closes the connection it replaces
        assertTrue(secure.isClosed());
        assertFalse(DataBase.getConn("secure").isClosed());
    }

    @Test
    public void getPoolLoadsEveryPoolAfterAnEncryptedOne() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stdout is captured because getPool reports each pool's outcome only by printing, and it
        // is restored in finally.
        System.setOut(new PrintStream(out, true));
        try {
            DataBase.getPool();
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        assertTrue(printed, printed.contains("创建secure连接池成功"));
        assertTrue(printed, printed.contains("创建plain连接池成功"));
        // The failing Oracle pool is reported with its URL while the pools around it still load.
        assertTrue(printed, printed.contains("创建ora连接失败 url：jdbc:oracle:thin:@localhost:1521/XE"));
    }

    @Test
    public void getValueOneReadsTheFirstRow() throws Exception {
        JdbcConnection conn = DataBase.getConn("test").unwrap(JdbcConnection.class);
        // Comparing the active statement count before and after checks that getValueOne closes the
        // statements it opens.
        int statements = conn.getActiveStatementCount();
        String sql = "SELECT user_id, USER_NAME FROM fs_user ORDER BY user_id DESC";
        // Rows come in descending id, so the first row is user 2, and values come back as strings.
        assertEquals("wang", DataBase.getValueOne("test", sql, 2));
        assertEquals("2", DataBase.getValueOne("test", sql, "user_id"));
        assertNull(DataBase.getValueOne("test", "SELECT user_id FROM fs_user WHERE user_id < 0", 1));
        assertEquals(statements, conn.getActiveStatementCount());
    }

    @Test
    public void getColumnsAndFetchCursorFillObjects() throws Exception {
        List<String> columns = DataBase.getColumns("test", "fs_user");
        assertEquals(Arrays.asList("user_id", "USER_NAME", "remark"), columns);
        ResultSet resultSet = DataBase.getResultset("test", "SELECT * FROM fs_user WHERE user_id = 1");
        User user = new User();
        // fetchCursor gives true when a row was read, false once rows run out, and false again on
        // a closed result set.
        assertTrue(DataBase.fetchCursor(user, columns, resultSet));
        assertEquals("1", user.userId);
        assertEquals("li", user.userName);
        assertFalse(DataBase.fetchCursor(user, columns, resultSet));
        resultSet.close();
        assertFalse(DataBase.fetchCursor(user, columns, resultSet));
    }

    @Test
    public void rollbackUndoesAndCommitKeeps() throws Exception {
        // Autocommit goes off only for secure, so test still commits each statement.
        DataBase.setFalseCommit("secure");
        insert(DataBase.getConn("secure"), 3, "zhao");
        DataBase.rollback("secure");
        assertNull(DataBase.getValueOne("secure", "SELECT USER_NAME FROM fs_user WHERE user_id = 3", 1));
        insert(DataBase.getConn("secure"), 4, "qian");
        assertTrue(DataBase.commit("secure"));
        // Reading through another pool shows that commit on secure made row 4 visible.
        assertEquals("qian", DataBase.getValueOne("test", "SELECT USER_NAME FROM fs_user WHERE user_id = 4", 1));
        // the driver refuses commit in autocommit mode
        assertFalse(DataBase.commit("test"));
    }

    @Test
    public void closeConnClosesThePool() throws Exception {
        Connection conn = DataBase.getConn("plain");
        DataBase.closeConn("plain");
        assertTrue(conn.isClosed());
        // Only plain's connection is closed, and the next getConn reopens it.
        assertFalse(DataBase.getConn("plain").isClosed());
    }
}
