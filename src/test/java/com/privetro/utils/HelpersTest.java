/*
 * Each helper is fed fixed input and checked against literal output, so a changed format pattern,
 * rounding rule or quoting rule shows up as a failed assertion. Dates are checked in format and
 * parse pairs, R through its state flags, and reflective calls through what they return on a
 * mismatch.
 */
package com.privetro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Dates, result maps, cached reflective calls, splitting and the SQL text builders.
 */
public class HelpersTest {

    /**
     * Base exists so that Person has a method it only inherits, which invoke does not find.
     */
    public static class Base {
        public String inherited() {
            return "base";
        }
    }

    public static class Person extends Base {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int add(int a, int b) {
            return a + b;
        }
    }

    @Test
    public void datesFormatAndParseInPairs() {
        Date date = MyDateUtils.parse("2024-01-02 03:04:05");
        assertEquals("2024-01-02 03:04:05", MyDateUtils.format(date));
        assertEquals("2024-01-02", MyDateUtils.formatDate(date));
        // formatZeroTime keeps the day and sets the time to midnight.
        assertEquals("2024-01-02 00:00:00", MyDateUtils.formatZeroTime(date));
        assertEquals("2024-01-02 03:04", MyDateUtils.formatMinute(date));
        assertEquals("2024-01-02 03:04:05.000", MyDateUtils.formatTimeStamp(date));
        assertEquals("20240102030405", MyDateUtils.formatNumberTime(date));
        assertEquals("02/01/2024", MyDateUtils.format(date, "dd/MM/yyyy"));

        Date midnight = MyDateUtils.parseDate("2024-01-02");
        assertEquals(midnight, MyDateUtils.parseZeroTime("2024-01-02 00:00:00"));
        assertEquals(midnight, MyDateUtils.parse("02/01/2024", "dd/MM/yyyy"));
        assertEquals(date, MyDateUtils.parseNumberTime("20240102030405"));
        // parseMinute drops the seconds, so the result is 5000 ms before 03:04:05.
        assertEquals(date.getTime() - 5000, MyDateUtils.parseMinute("2024-01-02 03:04").getTime());
        // The millisecond part is kept: 678 ms past 03:04:05.
        assertEquals(date.getTime() + 678, MyDateUtils.parseTimeStamp("2024-01-02 03:04:05.678").getTime());

        assertTrue(MyDateUtils.isTime("2024-01-02 03:04:05"));
        assertFalse(MyDateUtils.isTime("2024-01-02"));
        // isTime rejects month 13, and above it a date with no time part.
        assertFalse(MyDateUtils.isTime("2024-13-02 03:04:05"));
    }

    @Test
    public void resultMapsCarryStateAndData() {
        R ok = R.success();
        assertTrue(ok.isSuccess());
        assertEquals(1, ok.get("code"));
        // Setting an error message turns a successful result into a failed one.
        ok.setErrMsg("broken");
        assertFalse(ok.isSuccess());
        assertEquals("broken", ok.getErrorMsg());

        assertEquals("x", R.success("x").getData());
        R paged = R.success("x", 3);
        assertTrue(paged.isSuccess());
        assertEquals(1, paged.get("code"));
        // The paged form carries the same msg as a plain success, plus a total.
        assertEquals(R.success().get("msg"), paged.get("msg"));
        assertEquals("x", paged.getData());
        assertEquals(3, paged.get("total"));
        assertEquals("rows", R.successRes("rows", 1).get("rows"));
        assertEquals("y", R.ok().setData("y").put("extra", 2).getData());
        // The single-string ok form puts its text where getErrorMsg reads it.
        assertEquals("done", R.ok("done").getErrorMsg());
        assertEquals(5, R.ok(Collections.singletonMap("n", 5)).get("n"));

        R error = R.error("bad");
        assertFalse(error.isSuccess());
        assertEquals("bad", error.getErrorMsg());
        assertFalse(R.error().isSuccess());
        // The boolean chooses the state, so an error built with true still reports success.
        assertTrue(R.error(true, "warn").isSuccess());
    }

    @Test
    public void reflectiveCallsUseExactParameterTypes() {
        Person person = new Person();
        ReflectUtils.invoke(person, "setName", new Class[]{String.class}, "ann");
        assertEquals("ann", ReflectUtils.invoke(person, "getName", new Class[0]));
        assertEquals(5, ReflectUtils.invoke(person, "add", new Class[]{int.class, int.class}, 2, 3));

        // Parameter types must match exactly: Integer.class does not find add(int, int), and the
        // call gives null instead of throwing.
        assertNull(ReflectUtils.invoke(person, "add", new Class[]{Integer.class, Integer.class}, 2, 3));
        // Only methods that Person declares itself are found, so the inherited one also gives
        // null.
        assertNull(ReflectUtils.invoke(person, "inherited", new Class[0]));
    }

    @Test
    public void splitsAndGroups() {
        List<Integer> seven = Arrays.asList(1, 2, 3, 4, 5, 6, 7);
        // calcBatch rounds up: 10 / 3 is 3.33, giving 4 batches, while 9 / 3 is exactly 3.
        assertEquals(Integer.valueOf(4), SplitUtils.calcBatch(10, 3));
        assertEquals(Integer.valueOf(3), SplitUtils.calcBatch(9, 3));

        // Chunks of 3 taken from 7 items leave 1 item in the last chunk.
        assertEquals(Arrays.asList(Arrays.asList(1, 2, 3), Arrays.asList(4, 5, 6), Arrays.asList(7)), SplitUtils.split(seven, 3));
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4)), SplitUtils.split(seven.subList(0, 4), 2));

        List<List<Integer>> avg = SplitUtils.splitAvg(seven, 3);
        assertEquals(3, avg.size());
        assertEquals(seven, avg.stream().flatMap(List::stream).collect(Collectors.toList()));
        // Only the sizes are checked, and they are sorted first, since this test does not fix
        // which group holds 3 items.
        assertEquals(Arrays.asList(2, 2, 3), avg.stream().map(List::size).sorted().collect(Collectors.toList()));

        // The second number is a maximum group size. 7 items need ceil(7 / 3) = 3 groups, and
        // spreading 7 over 3 groups gives 3, 2, 2. 6 items fit in 2 groups of 3.
        assertArrayEquals(new int[]{3, 2, 2}, SplitUtils.groupAvg(7, 3));
        assertArrayEquals(new int[]{3, 3}, SplitUtils.groupAvg(6, 3));
        assertTrue(SplitUtils.splitAvg(Collections.emptyList(), 3).isEmpty());
        assertArrayEquals(new int[0], SplitUtils.groupAvg(0, 3));
        // group fills groups of 10 and leaves the remainder last, so 25 gives 10, 10, 5.
        assertArrayEquals(new int[]{10, 10, 5}, SplitUtils.group(25, 10));
        assertArrayEquals(new int[]{10, 10}, SplitUtils.group(20, 10));
    }

    @Test
    public void buildsSqlText() {
        assertEquals("SELECT table_name as tableName, table_comment as comments from information_schema.tables "
                + "WHERE table_schema = 'backend'", SQLUtils.tableInfoSql("jdbc:mysql://127.0.0.1:3306/backend?useSSL=false"));
        assertEquals("select table_name as tableName, comments from user_tab_comments", SQLUtils.tableInfoSql("oracle", "SCOTT"));
        assertEquals(SQLUtils.tableInfoSql("oracle", "SCOTT"), SQLUtils.tableInfoSql("jdbc:oracle:thin:@host:1521:orcl"));
        // A database type it has no query for gives an empty string.
        assertEquals("", SQLUtils.tableInfoSql("db2", "x"));

        assertEquals("INSERT INTO T(a,b) ", SQLUtils.buildHeadSql(Arrays.asList("a", "b"), "T"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("a", 1);
        row.put("b", "O'Brien");
        row.put("c", null);
        // Values follow the map's insertion order. The quote in O'Brien is doubled and null
        // becomes NULL.
        assertEquals(Collections.singletonList("(SELECT 1,'O''Brien',NULL FROM DUAL)"), SQLUtils.buildContSql(Collections.singletonList(row)));

        String mysql = SQLUtils.colDetail("back'end", "orders", "mysql");
        // The quote in the schema name is doubled the same way.
        assertTrue(mysql.contains("TABLE_SCHEMA = 'back''end' and TABLE_NAME='orders'"));
        assertTrue(SQLUtils.colDetail(null, "O'X", "oracle").contains("T1.TABLE_NAME = 'O''X'"));
        assertTrue(SQLUtils.colDetail(null, "ORDERS", "db2").contains("FROM SYSCAT.COLUMNS WHERE TABNAME='ORDERS'"));
        assertEquals("", SQLUtils.colDetail("s", "t", "h2"));

        assertEquals("SELECT MAX(amount) FROM orders", SQLUtils.colMaxVal("orders", "amount"));
        assertEquals("SELECT MIN(amount) FROM orders", SQLUtils.colMinVal("orders", "amount"));
    }
}
