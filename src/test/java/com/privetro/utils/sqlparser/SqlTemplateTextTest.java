/*
 * Checks SQL template rewriting as plain text, with no database. The format helper parses the raw
 * SQL into Condition objects with parseCondList. formatSqlValue then fills the placeholders from a
 * string map for the given DbType, with TYPES deciding which columns are rendered as dates or
 * numbers. The tests cover substitution and paging, dropped conditions, quoting and date
 * arithmetic, batch OR expansion, parsing of nested and union selects, and count and limit
 * wrapping.
 */
package com.privetro.utils.sqlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privetro.utils.sqlparser.domain.Condition;
import com.privetro.utils.sqlparser.domain.SqlContent;
import com.privetro.utils.sqlparser.enums.ColumnType;
import com.privetro.utils.sqlparser.enums.CondType;
import com.privetro.utils.sqlparser.enums.DbType;
import com.privetro.utils.sqlparser.format.CountFormatter;
import com.privetro.utils.sqlparser.format.DateFormatter;
import com.privetro.utils.sqlparser.format.LimitFormatter;
import com.privetro.utils.sqlparser.utils.SqlParserUtils;
import com.privetro.utils.sqlparser.utils.extra.BatchOrUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;

import org.junit.Test;

/**
 * The SQL template engine as text: MySQL and Oracle forms, no database.
 */
public class SqlTemplateTextTest {

    /**
     * Three quoted names serve as placeholders; the third condition has no trailing ORDER BY, so
     * dropping it is tested separately.
     */
    private static final String ORDERS = "SELECT * FROM orders WHERE customer = 'customer' AND created >= 'from' AND amount > 'min'";

    /**
     * customer has no entry, so its values stay quoted strings.
     */
    private static final Map<String, ColumnType> TYPES = new HashMap<>();

    static {
        TYPES.put("created", ColumnType.DATE);
        TYPES.put("amount", ColumnType.NUMBER);
    }

    /**
     * Pairs alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static String format(String rawSql, DbType dbType, String... nameValues) {
        Map<String, String> paramData = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            paramData.put(nameValues[i], nameValues[i + 1]);
        }
        List<Condition> condList = new ArrayList<>();
        // The SqlContent is thrown away; only the collected conditions are passed on.
        SqlParserUtils.parseCondList(rawSql, new SqlContent(), condList);
        return SqlParserUtils.formatSqlValue(rawSql, condList, paramData, TYPES, dbType);
    }

    @Test
    public void fillsParametersByColumnTypeAndPages() {
        // A date-only value becomes STR_TO_DATE with '%Y-%m-%d', and the NUMBER column amount gets
        // 5 without quotes.
        assertEquals("SELECT * FROM orders WHERE customer = 'ann' AND created >= STR_TO_DATE('2024-01-02', '%Y-%m-%d') AND amount > 5",
                format(ORDERS, DbType.MYSQL, "customer", "ann", "from", "2024-01-02", "min", "5"));
        // start 0 and limit 2 append MySQL's LIMIT 0, 2.
        assertEquals("SELECT * FROM orders WHERE customer = 'ann' AND created >= STR_TO_DATE('2024-01-02', '%Y-%m-%d') AND amount > 5 LIMIT 0, 2",
                format(ORDERS, DbType.MYSQL, "customer", "ann", "from", "2024-01-02", "min", "5", "start", "0", "limit", "2"));

        // Oracle paging wraps the query in two rownum layers: rownum <= start + limit = 30 and
        // rownum_ > start = 20. The datetime value picks the hh24:mi:ss format.
        assertEquals("select * from ( select row_.*, rownum rownum_ from (SELECT * FROM orders WHERE customer = 'ann' "
                        + "AND created >= TO_DATE('2024-01-02 10:00:00', 'yyyy-mm-dd hh24:mi:ss') AND amount > 5) row_  where rownum <= 30) where rownum_ > 20",
                format(ORDERS, DbType.ORACLE, "customer", "ann", "from", "2024-01-02 10:00:00", "min", "5", "start", "20", "limit", "10"));
    }

    @Test
    public void blankParametersDropTheirCondition() {
        // A blank min removes " AND amount > 'min'" but leaves the space before it.
        assertEquals("SELECT * FROM orders WHERE customer = 'ann' AND created >= STR_TO_DATE('2024-01-02', '%Y-%m-%d') ",
                format(ORDERS, DbType.MYSQL, "customer", "ann", "from", "2024-01-02", "min", ""));
        // A missing parameter drops its condition just like a blank one.
        assertEquals("SELECT * FROM orders WHERE customer = 'ann' AND amount > 5",
                format(ORDERS, DbType.MYSQL, "customer", "ann", "min", "5"));

        String ordered = ORDERS + " ORDER BY id";
        // Dropping the first condition also removes the AND that followed it.
        assertEquals("SELECT * FROM orders WHERE created >= STR_TO_DATE('2024-01-02', '%Y-%m-%d') AND amount > 5 ORDER BY id",
                format(ordered, DbType.MYSQL, "customer", "", "from", "2024-01-02", "min", "5"));
        assertEquals("SELECT * FROM orders WHERE created >= STR_TO_DATE('2024-01-02', '%Y-%m-%d') ORDER BY id",
                format(ordered, DbType.MYSQL, "customer", "", "from", "2024-01-02", "min", ""));
        // When every condition is dropped the WHERE goes too, and ORDER BY stays.
        assertEquals("SELECT * FROM orders ORDER BY id", format(ordered, DbType.MYSQL, "customer", "", "from", "", "min", ""));

        // literals that are not quoted names stay as they are
        assertEquals("SELECT * FROM orders WHERE status = 1 AND amount > 1.5 AND customer = 'ann'",
                format("SELECT * FROM orders WHERE status = 1 AND amount > 1.5 AND customer = 'customer'", DbType.MYSQL, "customer", "ann"));
    }

    @Test
    public void valuesAreQuotedByConditionType() {
        String sql = "SELECT * FROM orders WHERE customer like 'name' AND id IN ('ids') AND amount <= 'max' AND note = 'note'";
        // LIKE is uppercased and gets % appended. IN takes a JSON array, with numbers bare and
        // strings quoted and inner quotes doubled. The non-numeric x'y stays quoted even for the
        // NUMBER column. MySQL doubles the backslash in a\b'c.
        assertEquals("SELECT * FROM orders WHERE customer LIKE 'an%' AND id IN (1,'b''c') AND amount <= 'x''y' AND note = 'a\\\\b''c'",
                format(sql, DbType.MYSQL, "name", "an", "ids", "[1,\"'b'c'\"]", "max", "x'y", "note", "a\\b'c"));
        // Oracle keeps the backslash single and only doubles the quote.
        assertEquals("SELECT * FROM orders WHERE note = 'a\\b''c'", format("SELECT * FROM orders WHERE note = 'note'", DbType.ORACLE, "note", "a\\b'c"));

        String dates = "SELECT * FROM orders WHERE created >= 'from' - 1 AND created < 'to' + 2";
        // In MySQL, a trailing - 1 or + 2 after a date placeholder becomes DATE_ADD with INTERVAL
        // -1 or 2 day.
        assertEquals("SELECT * FROM orders WHERE created >= DATE_ADD(STR_TO_DATE('2024-01-02', '%Y-%m-%d'), INTERVAL -1 day) "
                        + "AND created < DATE_ADD(STR_TO_DATE('2024-01-05', '%Y-%m-%d'), INTERVAL 2 day)",
                format(dates, DbType.MYSQL, "from", "2024-01-02", "to", "2024-01-05"));
        // Oracle keeps the arithmetic as written after TO_DATE.
        assertEquals("SELECT * FROM orders WHERE created >= TO_DATE('2024-01-02', 'yyyy-mm-dd') - 1 "
                        + "AND created < TO_DATE('2024-01-05', 'yyyy-mm-dd') + 2",
                format(dates, DbType.ORACLE, "from", "2024-01-02", "to", "2024-01-05"));
        // Called directly, a value with a time part gets the full '%Y-%m-%d %H:%i:%s' format.
        assertEquals("STR_TO_DATE('2024-01-02 10:00:00', '%Y-%m-%d %H:%i:%s')", DateFormatter.format(DbType.MYSQL, "2024-01-02 10:00:00", "'from'"));
    }

    @Test
    public void batchOrGroupsRepeatPerListItem() {
        // The second item holds a quote, so escaping inside expanded groups is checked too.
        String list = "[{\"c\":\"ann\",\"a\":10},{\"c\":\"b'ob\",\"a\":20}]";
        // A parenthesised group whose placeholders all read list fields repeats once per item,
        // joined by OR. amount is still quoted here, as '10'.
        assertEquals("SELECT * FROM orders WHERE ((customer = 'ann' AND amount = '10') OR (customer = 'b''ob' AND amount = '20'))",
                format("SELECT * FROM orders WHERE (customer = 'list.c' AND amount = 'list.a')", DbType.MYSQL, "list", list));
        assertEquals("SELECT * FROM orders WHERE amount > 5 AND ((customer = 'ann' AND amount = '10') OR (customer = 'b''ob' AND amount = '20'))",
                format("SELECT * FROM orders WHERE amount > 'min' AND (customer = 'list.c' AND amount = 'list.a')", DbType.MYSQL, "list", list, "min", "5"));
        // Unparenthesised conditions each expand alone over their own list, so two lists give two
        // separate OR groups.
        assertEquals("SELECT * FROM orders WHERE (customer = 'ann' OR customer = 'b''ob') AND (code = 'x' OR code = 'y')",
                format("SELECT * FROM orders WHERE customer = 'list.c' AND code = 'codes.v'", DbType.MYSQL,
                        "list", list, "codes", "[{\"v\":\"x\"},{\"v\":\"y\"}]"));

        // True only when every placeholder in the expression has the list.field form.
        assertTrue(BatchOrUtils.isBatchOrExpression("customer = 'list.c' AND amount = 'list.a'"));
        // One plain value among list fields makes it false.
        assertFalse(BatchOrUtils.isBatchOrExpression("customer = 'ann' AND amount = 'list.a'"));
        // A name with two dots does not count as list.field.
        assertFalse(BatchOrUtils.isBatchOrExpression("customer = 'a.b.c'"));

        // an item without a field gives an empty value
        assertEquals("SELECT * FROM orders WHERE ((customer = 'ann' AND amount = ''))",
                format("SELECT * FROM orders WHERE (customer = 'list.c' AND amount = 'list.a')", DbType.MYSQL, "list", "[{\"c\":\"ann\"}]"));
    }

    @Test
    public void parsesConditionsAndTablesOfNestedAndUnionSelects() throws Exception {
        // In a nested select, content takes the inner table orders and the outer alias t, and
        // conditions come from both levels.
        List<Condition> condList = new ArrayList<>();
        SqlContent content = new SqlContent();
        SqlParserUtils.parseCondList("SELECT * FROM (SELECT * FROM orders WHERE amount < 'max') t WHERE customer LIKE 'name'", content, condList);
        assertEquals("orders", content.getTable());
        assertEquals("t", content.getAlias());
        Set<String> found = new HashSet<>();
        condList.forEach(c -> found.add(c.getCondType() + " " + c.getColumn() + " " + c.getParam()));
        assertEquals(new HashSet<>(Arrays.asList("LESS amount 'max'", "LIKE customer 'name'")), found);

        // Each UNION branch becomes its own subSql entry with its own table and WHERE conditions.
        SqlContent union = new SqlContent();
        SqlParserUtils.parseCondList("SELECT id FROM a WHERE x >= 'p' UNION SELECT id FROM b WHERE y = 'q'", union, new ArrayList<>());
        assertEquals("a", union.getSubSql().get(0).getTable());
        assertEquals("b", union.getSubSql().get(1).getTable());
        assertEquals(CondType.GREATER_EQUALS, union.getSubSql().get(0).getWhereConds().get(0).getCondType());

        // setData on a select from a subquery keeps the inner SQL as its text, uses the alias t as
        // the table and records the outer column names.
        SelectBody body = ((Select) CCJSqlParserUtil.parse("SELECT id, name FROM (SELECT * FROM orders) t")).getSelectBody();
        SqlContent view = new SqlContent();
        assertEquals("SELECT * FROM orders", view.setData(body).toString());
        assertEquals("t", view.getTable());
        assertEquals(Arrays.asList("id", "name"), view.getSelectColumns());
    }

    @Test
    public void countAndLimitWrapTheQuery() {
        // Counting wraps the whole query as a subquery aliased T.
        assertEquals("SELECT COUNT(1) AS count FROM (SELECT * FROM orders)T", CountFormatter.format("SELECT * FROM orders"));
        // A start without a limit leaves the MySQL query unchanged, and Oracle does the same with
        // no paging keys at all.
        assertEquals("SELECT * FROM orders", LimitFormatter.format(DbType.MYSQL, "SELECT * FROM orders", Collections.singletonMap("start", "0")));
        assertEquals("SELECT * FROM orders", LimitFormatter.format(DbType.ORACLE, "SELECT * FROM orders", Collections.emptyMap()));
    }
}
