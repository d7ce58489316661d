/*
 * Runs stored SQL templates against a live database and checks the rows and counts they return.
 * Setup loads the SYS_DAO schema, builds and fills an orders table, and stores two templates by
 * name. It then starts column-type caching and polls until the orders entry appears. The tests run
 * templates by name through SqlExecutor.list and count, with parameter maps built by params. The
 * static orderTypes map is filled once in setup and passed to every count call.
 */
package com.privetro.utils.sqlparser;

import static org.junit.Assert.assertEquals;

import com.privetro.utils.JdbcUtils;
import com.privetro.utils.ToolUtils;
import com.privetro.utils.sqlparser.cache.CommonCache;
import com.privetro.utils.sqlparser.enums.ColumnType;
import com.privetro.utils.sqlparser.exec.SqlExecutor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The SQL template engine on the local MariaDB: SYS_DAO from the shipped schema, column types
 * cached from information_schema.
 */
public class SqlExecutorTest {

    private static final JdbcTemplate JDBC = JdbcUtils.sysJdbcTemplate;

    private static Map<String, ColumnType> orderTypes;

    @BeforeClass
    public static void createTablesAndCache() throws Exception {
        // The resource lines are joined with newlines and sent in a single execute call.
        JDBC.execute(String.join("\n", ToolUtils.readResource2List("/db/sys_dao.sql")));
        JDBC.execute("DROP TABLE IF EXISTS orders");
        JDBC.execute("CREATE TABLE orders (id INT PRIMARY KEY, customer VARCHAR(20), amount DECIMAL(10,2), created DATETIME)");
        JDBC.update("INSERT INTO orders VALUES (1, 'ann', 10, '2024-01-01'), (2, 'ann', 20, '2024-01-03'),"
                + " (3, 'bob', 5, '2024-01-05'), (4, 'ann', 30, '2024-01-06 10:00:00')");
        // Clears any earlier test.* templates so a rerun holds only the two inserted below.
        JDBC.update("DELETE FROM SYS_DAO WHERE NAME LIKE 'test.%'");
        // Quoted names such as 'customer' are placeholders filled from the parameter map; 'list.c'
        // stands for field c of each item in the list parameter.
        JDBC.update("INSERT INTO SYS_DAO (NAME, EXEC_SQL, DS_TYPE) VALUES (?, ?, ?), (?, ?, ?)",
                "test.orders", "SELECT * FROM orders WHERE customer = 'customer' AND created >= 'from' AND amount > 'min' ORDER BY id", "backend",
                "test.batch", "SELECT * FROM orders WHERE created >= 'from' AND (customer = 'list.c' AND amount = 'list.a') ORDER BY id", "backend");

        CommonCache.cache(JDBC, "mysql", "backend", "backend");
        // Polls up to 200 times, 100 ms apart, for the orders entry in COLUMN_INFO_MAP; orderTypes
        // stays null if it never appears.
        for (int i = 0; i < 200 && null == orderTypes; i++) {
            Thread.sleep(100);
            Map<String, Map<String, ColumnType>> tables = CommonCache.COLUMN_INFO_MAP.get("backend");
            orderTypes = null == tables ? null : tables.get("orders");
        }
    }

    /**
     * Takes alternating name and value pairs; an odd count throws ArrayIndexOutOfBoundsException,
     * and a non-String name throws ClassCastException.
     */
    private static Map<String, Object> params(Object... nameValues) {
        Map<String, Object> paramMap = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            paramMap.put((String) nameValues[i], nameValues[i + 1]);
        }
        return paramMap;
    }

    private static List<Integer> ids(String key, Map<String, Object> paramMap) {
        return SqlExecutor.list(JDBC, key, paramMap).stream().map(row -> (Integer) row.get("id")).collect(Collectors.toList());
    }

    @Test
    public void cacheReadsDateAndNumberColumns() {
        // customer (VARCHAR) is expected to be absent, so only date and number columns are cached.
        Map<String, ColumnType> expected = new HashMap<>();
        expected.put("id", ColumnType.NUMBER);
        expected.put("amount", ColumnType.NUMBER);
        expected.put("created", ColumnType.DATE);
        assertEquals(expected, orderTypes);
    }

    @Test
    public void listAndCountFollowTheFilters() {
        // ann owns rows 1, 2 and 4; from 2024-01-02 keeps 2 and 4; amount > 25 keeps only 4.
        Map<String, Object> all = params("customer", "ann", "from", "2024-01-02", "min", 25);
        assertEquals(Arrays.asList(4), ids("test.orders", all));
        assertEquals(Long.valueOf(1), SqlExecutor.count(JDBC, "test.orders", all, orderTypes));

        // An empty min drops the amount condition, so both ann rows after the date match.
        Map<String, Object> noMin = params("customer", "ann", "from", "2024-01-02", "min", "");
        assertEquals(Arrays.asList(2, 4), ids("test.orders", noMin));
        assertEquals(Long.valueOf(2), SqlExecutor.count(JDBC, "test.orders", noMin, orderTypes));

        // start 1 with limit 1 skips row 2 and returns 4, while count ignores paging and still
        // reports 2.
        Map<String, Object> paged = params("customer", "ann", "from", "2024-01-02", "start", 1, "limit", 1);
        assertEquals(Arrays.asList(4), ids("test.orders", paged));
        assertEquals(Long.valueOf(2), SqlExecutor.count(JDBC, "test.orders", paged, orderTypes));
    }

    @Test
    public void batchOrGroupMatchesEachListItem() {
        // Each list item becomes one OR branch: (ann, 10) matches row 1 and (bob, 5) matches row
        // 3.
        Map<String, Object> paramMap = params("from", "2024-01-01", "list", "[{\"c\":\"ann\",\"a\":10},{\"c\":\"bob\",\"a\":5}]");
        assertEquals(Arrays.asList(1, 3), ids("test.batch", paramMap));
        assertEquals(Long.valueOf(2), SqlExecutor.count(JDBC, "test.batch", paramMap, orderTypes));
    }
}
