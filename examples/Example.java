/*
 * Seeds a demo table and a stored SQL template named demo.orders, waits until the column cache
 * holds that table, then prints the rows the template returns for the command-line values and
 * their count. It needs three arguments: customer, first date and minimum amount.
 */
import com.privetro.utils.JdbcUtils;
import com.privetro.utils.PropUtils;
import com.privetro.utils.ToolUtils;
import com.privetro.utils.sqlparser.cache.CommonCache;
import com.privetro.utils.sqlparser.enums.ColumnType;
import com.privetro.utils.sqlparser.exec.SqlExecutor;

import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Lists and counts demo orders through the SQL template engine, filtered by customer, first date
 * and minimum amount from the command line. Run from the project root, see README.md.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        JdbcTemplate jdbcTemplate = JdbcUtils.sysJdbcTemplate;
        String schemaName = ToolUtils.schemaName(PropUtils.read("system.jdbc.url"));

        jdbcTemplate.execute(String.join("\n", ToolUtils.readResource2List("/db/sys_dao.sql")));
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS demo_order (id INT PRIMARY KEY, customer VARCHAR(20), amount DECIMAL(10,2), created DATETIME)");
        // INSERT IGNORE lets the program run again without failing on the primary keys that
        // already exist.
        jdbcTemplate.update("INSERT IGNORE INTO demo_order VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
                1, "ann", 10, "2024-01-01", 2, "ann", 20, "2024-01-03", 3, "bob", 5, "2024-01-05");
        // The quoted words customer, from and min are the same as the keys put into paramMap
        // below.
        jdbcTemplate.update("INSERT IGNORE INTO SYS_DAO (NAME, EXEC_SQL, DS_TYPE) VALUES (?, ?, ?)", "demo.orders",
                "SELECT * FROM demo_order WHERE customer = 'customer' AND created >= 'from' AND amount > 'min' ORDER BY id", schemaName);

        CommonCache.cache(jdbcTemplate, "mysql", schemaName, schemaName);
        Map<String, ColumnType> tableInfo = null;
        // The cache is filled on CommonCache's worker thread, so this polls every 100 ms for at
        // most 100 tries, about ten seconds. If the table never shows up, tableInfo is still null
        // when it is passed to count.
        for (int i = 0; i < 100 && null == tableInfo; i++) {
            Thread.sleep(100);
            Map<String, Map<String, ColumnType>> tables = CommonCache.COLUMN_INFO_MAP.get(schemaName);
            tableInfo = null == tables ? null : tables.get("demo_order");
        }

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("customer", args[0]);
        paramMap.put("from", args[1]);
        paramMap.put("min", args[2]);

        SqlExecutor.list(jdbcTemplate, "demo.orders", paramMap).forEach(System.out::println);
        System.out.println("count: " + SqlExecutor.count(jdbcTemplate, "demo.orders", paramMap, tableInfo));
        // CommonCache's worker thread does not end by itself
        System.exit(0);
    }
}
