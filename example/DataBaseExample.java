/*
 * Prepares the pools, prints column 1 of a query on pool test, then closes the connections.
 */
import com.fs.util.db.DataBase;

/**
 * DataBase示例：按cfg/Resource.xml建立连接池，查询一行并打印
 */
public class DataBaseExample {
    public static void main(String[] args) {
        DataBase.Prepare();
        System.out.println(DataBase.getValueOne("test", "select concat(user(), ' ', version())", 1));
        DataBase.closeConn();
    }
}
