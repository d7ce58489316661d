/*
 * Checks the general helpers in ToolUtils against fixed values: number and text formatting,
 * database URL parsing, JSON and time strings, list paging and grouping, subsets, batched
 * reflective calls on a bean, hashing from several threads, pools and base paths. Item and Dao are
 * small beans that the reflective helpers act on.
 */
package com.privetro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ToolUtilsTest {

    /**
     * Item needs the public no-argument constructor and the setters for the helpers that build
     * beans from rows.
     */
    public static class Item {
        private Integer id;
        private String name;

        public Item() {
        }

        Item(Integer id, String name) {
            this.id = id;
            this.name = name;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Dao records the size of each batch it is called with, so tests can see how a list was cut.
     */
    public static class Dao {
        final List<Integer> batchSizes = new ArrayList<>();

        public void save(List<Integer> list) {
            batchSizes.add(list.size());
        }

        /**
         * Throws for any batch holding 5, to show that a failing batch reaches the caller.
         */
        public List<Integer> failsOnFive(List<Integer> list) {
            if (list.contains(5)) {
                throw new IllegalStateException("batch failed");
            }
            return list;
        }

        public List<Integer> twice(List<Integer> list) {
            batchSizes.add(list.size());
            List<Integer> r = new ArrayList<>();
            list.forEach(i -> r.add(i * 2));
            return r;
        }
    }

    private static final List<Integer> TEN = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);

    @Test
    public void formatsNumbersAndText() {
        // Two decimal places: 3.14159 becomes 3.14.
        assertEquals("3.14", ToolUtils.formatAmt(3.14159));
        assertEquals("3.142", ToolUtils.formatDecimal(3.14159, 3));
        // With no decimals, 2.6 rounds to 3.
        assertEquals("3", ToolUtils.formatDecimal(2.6, 0));
        assertEquals("007", ToolUtils.addZeros(7, 3));
        // A number longer than the width is kept whole, not cut.
        assertEquals("1234", ToolUtils.addZeros(1234, 3));
        assertEquals(Integer.valueOf(2), ToolUtils.toInt(2.5));
        // Halves go to the even neighbour: 2.5 gives 2 and 3.5 gives 4.
        assertEquals(Integer.valueOf(4), ToolUtils.toInt(3.5));
        // The result is lowercase hex with no dashes.
        assertTrue(ToolUtils.randUuid().matches("[0-9a-f]{32}"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", ToolUtils.md5HashCode32("abc"));
        // Splits on commas and trims, keeping the blank middle item as an empty string.
        assertEquals(Arrays.asList("a", "", "b"), ToolUtils.string2Obj("a, ,b"));
        // The separator is taken as plain text, so | is not regex alternation here.
        assertEquals(Arrays.asList("a", "b"), ToolUtils.string2Obj("a|b", "|"));
        assertEquals("a\\.b\\*", ToolUtils.formatRegex("a.b*"));
        // With the dot escaped, a.b splits into 2 parts, whereas an unescaped dot would match
        // every character.
        assertEquals(2, "a.b".split(ToolUtils.formatRegex(".")).length);
    }

    @Test
    public void readsDatabaseUrls() {
        // The XML-escaped &amp; separator is split like a plain &.
        String mysql = "jdbc:mysql://127.0.0.1:3306/backend?useSSL=true&amp;serverTimezone=UTC";
        String oracle = "jdbc:oracle:thin:@127.0.0.1:1521:orcl";
        assertEquals("mysql", ToolUtils.dbType(mysql));
        assertEquals("oracle", ToolUtils.dbType(oracle));
        assertEquals("db2", ToolUtils.dbType("jdbc:db2://127.0.0.1:50000/sample"));
        // An unknown database type gives an empty string.
        assertEquals("", ToolUtils.dbType("jdbc:h2:mem:x"));
        assertEquals("com.mysql.jdbc.Driver", ToolUtils.driverClassName(mysql));
        assertEquals("oracle.jdbc.driver.OracleDriver", ToolUtils.driverClassName(oracle));
        assertEquals("com.ibm.db2.jcc.DB2Driver", ToolUtils.driverClassName("jdbc:db2://h/x"));
        assertEquals("backend", ToolUtils.schemaName(mysql));
        assertEquals("backend", ToolUtils.schemaName("jdbc:mysql://127.0.0.1:3306/backend"));
        // For Oracle, the given user name is trimmed and used as the schema.
        assertEquals("SCOTT", ToolUtils.schemaName(oracle, " SCOTT "));

        String formatted = ToolUtils.formatUrlParam(mysql);
        assertTrue(formatted.startsWith("jdbc:mysql://127.0.0.1:3306/backend?"));
        List<String> params = Arrays.asList(formatted.split("\\?")[1].split("&"));
        // Existing parameters are kept and three are added: useUnicode, characterEncoding and
        // allowMultiQueries.
        assertEquals(new HashSet<>(Arrays.asList("useSSL=true", "serverTimezone=UTC", "useUnicode=true",
                "characterEncoding=UTF-8", "allowMultiQueries=true")), new HashSet<>(params));
        String again = ToolUtils.formatUrlParam(formatted);
        // A second pass adds nothing, so the parameter set stays the same.
        assertEquals(new HashSet<>(params), new HashSet<>(Arrays.asList(again.split("\\?")[1].split("&"))));
        // An Oracle URL comes back unchanged.
        assertEquals(oracle, ToolUtils.formatUrlParam(oracle));
    }

    @Test
    public void checksJsonAndTimes() {
        assertTrue(ToolUtils.isJsonType("[{\"a\":1}]").isSuccess());
        R r = ToolUtils.isJsonType("{\"a\":");
        // Truncated JSON gives a failed R rather than an exception.
        assertFalse(r.isSuccess());

        assertEquals(7200000L, ToolUtils.time2Stamp("2h"));
        assertEquals(90000L, ToolUtils.time2Stamp("90s"));
        assertEquals(180000L, ToolUtils.time2Stamp("3m"));
        assertEquals(2L * 24 * 3600 * 1000, ToolUtils.time2Stamp("2d"));
        // 1M counts as 30 days: 30 × 86400000 = 2592000000 ms.
        assertEquals(2592000000L, ToolUtils.time2Stamp("1M"));
        // An unknown unit gives 0.
        assertEquals(0L, ToolUtils.time2Stamp("5x"));
        long before = System.currentTimeMillis();
        long ago = ToolUtils.time2Stamp("-1h");
        // A leading minus yields a point in time, now minus one hour, rather than a duration. That
        // is why the result is bounded by clock readings taken around the call.
        assertTrue(ago >= before - 3600000L && ago <= System.currentTimeMillis() - 3600000L);

        // timeFactor returns running sums: 1, 1+2, 1+2+3.
        assertArrayEquals(new double[]{1, 3, 6}, ToolUtils.timeFactor(new double[]{1, 2, 3}), 0);
        assertArrayEquals(new double[]{2, 4, 6, 8}, ToolUtils.timeFactor(new double[]{2, 2, 2, 2}), 0);
        long start = System.currentTimeMillis();
        ToolUtils.sleep(20);
        assertTrue(System.currentTimeMillis() - start >= 20);
    }

    @Test
    public void handlesCollections() {
        // page takes a start index and a count, here three items from index 2.
        assertEquals(Arrays.asList(2, 3, 4), ToolUtils.page(TEN, 2, 3));
        // A page that runs past the end is cut: from index 8, only 2 items remain.
        assertEquals(Arrays.asList(8, 9), ToolUtils.page(TEN, 8, 5));
        // A null start returns the very same list instance.
        assertSame(TEN, ToolUtils.page(TEN, null, 5));

        List<Item> items = Arrays.asList(new Item(1, "a"), new Item(2, "b"), new Item(null, "a"));
        Map<Integer, Item> byId = ToolUtils.list2Map(items, "id");
        // Items are keyed by their id property, and the one with a null id is left out.
        assertEquals(2, byId.size());
        assertEquals("b", byId.get(2).getName());

        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("name", "a");
        // Every entry of the filter must match, and two items have name a.
        assertEquals(2, ToolUtils.filter(items, filterMap).size());
        filterMap.put("missing", "x");
        // A key that is not a property of Item matches nothing.
        assertTrue(ToolUtils.filter(items, filterMap).isEmpty());

        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(Collections.singletonMap("name", "c"));
        List<Item> parsed = ToolUtils.formatQueryList(rows, Item.class);
        assertEquals("c", parsed.get(0).getName());

        // The results are compared as sets because their order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(ToolUtils.removeDuplicates(Arrays.asList(1, 2, 1))));
        assertTrue(TEN.contains(ToolUtils.randEle(TEN)));

        Map<String, List<Integer>> grouped = new HashMap<>();
        // put creates the list on first use and appends to it afterwards.
        ToolUtils.put("k", 1, grouped);
        ToolUtils.put("k", 2, grouped);
        assertEquals(Arrays.asList(1, 2), grouped.get("k"));
    }

    @Test
    public void combinesLists() {
        List<List<String>> combinations = ToolUtils.permuteAndCombine(Arrays.asList("a", "b", "c"));
        // Seven is the number of non-empty subsets of three items, 2^3 - 1, and the full list
        // comes first.
        assertEquals(7, combinations.size());
        assertEquals(Arrays.asList("a", "b", "c"), combinations.get(0));
        assertTrue(combinations.contains(Arrays.asList("a", "c")));

        List<List<String>> subsets = ToolUtils.range(Arrays.asList("b", "a"));
        // Singles come first in input order, then the pair sorted as a, b.
        assertEquals(Arrays.asList(Arrays.asList("b"), Arrays.asList("a"), Arrays.asList("a", "b")), subsets);
    }

    @Test
    public void callsDaoMethodsInBatches() {
        Dao dao = new Dao();
        ToolUtils.exec(TEN, dao, "save", 4);
        // Ten items in batches of 4 give calls of 4, 4 and 2.
        assertEquals(Arrays.asList(4, 4, 2), dao.batchSizes);

        Dao queryDao = new Dao();
        List<Integer> doubled = ToolUtils.query(TEN, queryDao, "twice", 3);
        // The results of the batches of 3, 3, 3 and 1 are joined in input order.
        assertEquals(Arrays.asList(0, 2, 4, 6, 8, 10, 12, 14, 16, 18), doubled);
        assertEquals(Arrays.asList(3, 3, 3, 1), queryDao.batchSizes);

        // a method that is not declared, or a batch that fails, is thrown to the caller
        for (String methodName : Arrays.asList("missing", "failsOnFive")) {
            try {
                ToolUtils.exec(TEN, dao, methodName, 4);
                fail(methodName);
            } catch (IllegalStateException expected) {
            }
            try {
                ToolUtils.query(TEN, dao, methodName, 4);
                fail(methodName);
            } catch (IllegalStateException expected) {
            }
        }
    }

    /**
     * Four threads each hash the same text 20000 times, and every result must equal the
     * single-thread digest.
     */
    @Test
    public void hashesTheSameAcrossThreads() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            results.add(pool.submit(() -> {
                for (int j = 0; j < 20000; j++) {
                    if (!"ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad".equals(ToolUtils.md5HashCode32("abc"))) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> result : results) {
            assertTrue(result.get());
        }
        pool.shutdown();
    }

    @Test
    public void poolsClosesAndBasePaths() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ToolUtils.newFixedThreadPool(2);
        assertEquals(2, pool.getCorePoolSize());
        assertEquals(Integer.valueOf(3), pool.submit(() -> 3).get());
        pool.shutdown();

        AtomicBoolean closed = new AtomicBoolean();
        ToolUtils.closeQuietly((Closeable) () -> closed.set(true));
        ToolUtils.closeQuietly(() -> {
            // closeQuietly swallows the exception thrown from close, and the null argument below
            // is ignored.
            throw new Exception("ignored");
        });
        ToolUtils.closeQuietly(null);
        assertTrue(closed.get());

        // sysBasePath is the working folder with a trailing separator.
        assertEquals(System.getProperty("user.dir") + File.separator, ToolUtils.sysBasePath());
        // resBasePath resolves the class location of ToolUtils to an existing folder on disk.
        assertTrue(new File(ToolUtils.resBasePath(ToolUtils.class)).isDirectory());
    }
}
