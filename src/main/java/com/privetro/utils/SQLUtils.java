/*
 * Builds SQL text for reading table and column metadata and for batched inserts, choosing the
 * dialect from a database type string. Table-level queries exist for MySQL and Oracle, and
 * column-level queries for MySQL, Oracle and DB2; an unsupported type yields an empty string
 * rather than an exception. String values placed inside quotes go through one of two escaping
 * helpers, while table names, column names and field lists are concatenated as given. buildHeadSql
 * and buildContSql produce the INSERT header and one parenthesized SELECT ... FROM DUAL per row.
 */
package com.privetro.utils;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(SQLUtils.class);

    /**
     * Takes the type and schema from the URL through ToolUtils; Oracle gets an empty schema
     * because its query reads the current user's dictionary view and needs none.
     */
    public static String tableInfoSql(String url) {
        String dbType = ToolUtils.dbType(url);
        String schemaName = "oracle".equals(dbType) ? "" : ToolUtils.schemaName(url);
        return tableInfoSql(dbType, schemaName);
    }

    /**
     * Type matching here ignores case, unlike colDetail. Only the MySQL query uses schemaName,
     * escaped into a quoted literal.
     */
    public static String tableInfoSql(String dbType, String schemaName) {
        if ("mysql".equalsIgnoreCase(dbType)) {
            return "SELECT table_name as tableName, table_comment as comments from information_schema.tables " +
                    "WHERE table_schema = '" + escapeMysqlLiteral(schemaName) + "'";
        } else if ("oracle".equalsIgnoreCase(dbType)) {
            return "select table_name as tableName, comments from user_tab_comments";
        }
        return "";
    }

    /**
     * Example: fields [id, name] and table t give "INSERT INTO t(id,name) ", with the trailing
     * space left for the row part.
     */
    public static String buildHeadSql(List<String> fieldList, String tableName) {
        return "INSERT INTO " + tableName + "(" + Joiner.on(",").join(fieldList) + ") ";
    }

    /**
     * Columns come from the first map's keySet, so every map is read in that key order; a key
     * missing from a later map becomes NULL, and an empty list throws NoSuchElementException.
     * Example: {name=O'Neil, age=3} yields (SELECT 'O''Neil',3 FROM DUAL), and non-string values
     * are written with their toString.
     */
    public static List<String> buildContSql(List<Map<String, Object>> dataList) {
        List<String> r = Lists.newArrayListWithExpectedSize(dataList.size());

        List<String> fieldList = new ArrayList<>(dataList.iterator().next().keySet());
        for (Map<String, Object> map : dataList) {
            List<Object> tempList = Lists.newArrayListWithExpectedSize(map.size());
            for (String fieldName : fieldList) {
                Object value = map.get(fieldName);
                // 字符串值加单引号并转义，null 写作 NULL
                tempList.add(value instanceof String ? "'" + escapeMysqlLiteral((String) value) + "'" : value);
            }
            String sqlStr = "(SELECT " + Joiner.on(",").useForNull("NULL").join(tempList) + " FROM DUAL)";
            r.add(sqlStr);
        }

        return r;
    }

    /**
     * Matching on dbType is exact and case-sensitive, so MYSQL falls to the empty default and a
     * null type throws NullPointerException. Each dialect returns the same column aliases
     * COLUMN_NAME, DATA_TYPE, COMMENTS, NULLABLE and PRIMARY_KEY, so callers can read the results
     * alike.
     */
    public static String colDetail(String schemaName, String tableName, String dbType) {

        String r;
        switch (dbType){
            case "mysql":
                r = mysqlColDetail(schemaName, tableName);
                break;
            case "oracle":
                r = orclColDetail(tableName);
                break;
            case "db2":
                r = db2ColDetail(tableName);
                break;
            default:
                r = "";
                break;
        }

        return r;
    }

    /**
     * NULLABLE is mapped from YES/NO to Y/N, and PRIMARY_KEY is Y for PRI columns and NULL
     * otherwise, matching the Oracle and DB2 output.
     */
    private static String mysqlColDetail(String schemaName, String tableName) {
        return "select COLUMN_NAME, COLUMN_TYPE AS 'DATA_TYPE'," +
                " COLUMN_COMMENT AS 'COMMENTS'," +
                " (CASE IS_NULLABLE WHEN 'NO' THEN 'N' WHEN 'YES' THEN 'Y' END) as 'NULLABLE'," +
                " (CASE COLUMN_KEY WHEN 'PRI' THEN 'Y' END) as 'PRIMARY_KEY'" +
                " from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = '" + escapeMysqlLiteral(schemaName) + "'" +
                " and TABLE_NAME='" + escapeMysqlLiteral(tableName) + "'";
    }

    /**
     * Only doubles single quotes, as standard SQL requires; it is used for Oracle and DB2, where a
     * backslash has no escape meaning in a literal.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Backslashes are doubled because MySQL treats them as escapes in quoted strings by default,
     * and quotes are then doubled; example: a\'b becomes a\\''b.
     */
    private static String escapeMysqlLiteral(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Reads the current user's dictionary views, so no schema is needed. NUMBER is shown with its
     * precision and VARCHAR2 as VARCHAR with its length, rows follow COLUMN_ID, and the left join
     * marks primary-key columns with Y.
     */
    private static String orclColDetail(String tableName) {
        tableName = escapeLiteral(tableName);
        return "SELECT T1.COLUMN_NAME, T1.DATA_TYPE, T1.COMMENTS, T1.NULLABLE, (CASE T2.CONSTRAINT_TYPE WHEN 'P' THEN 'Y' END) AS " +
                "\"PRIMARY_KEY\" FROM (SELECT T1.COLUMN_NAME, (CASE T1.DATA_TYPE WHEN 'NUMBER' THEN CONCAT(CONCAT('NUMBER(', " +
                "T1.DATA_PRECISION), ')') WHEN 'VARCHAR2' THEN CONCAT(CONCAT('VARCHAR(', T1.DATA_LENGTH), ')') ELSE " +
                "T1.DATA_TYPE END) DATA_TYPE, T1.NULLABLE, T2.COMMENTS FROM USER_TAB_COLUMNS T1, USER_COL_COMMENTS " +
                "T2 WHERE T1.TABLE_NAME = T2.TABLE_NAME AND T1.COLUMN_NAME = T2.COLUMN_NAME AND T1.TABLE_NAME = '" + tableName + "' " +
                "ORDER BY COLUMN_ID) T1 LEFT JOIN (SELECT T1.COLUMN_NAME, T2.CONSTRAINT_TYPE FROM USER_CONS_COLUMNS T1, " +
                "USER_CONSTRAINTS T2 WHERE T1.CONSTRAINT_NAME = T2.CONSTRAINT_NAME AND T1.TABLE_NAME = '" +
                tableName + "' AND T2.CONSTRAINT_TYPE = 'P') T2 ON T1.COLUMN_NAME = T2.COLUMN_NAME";
    }

    /**
     * DATA_TYPE is built as TYPENAME(LENGTH); any column listed in SYSCAT.KEYCOLUSE for a table of
     * that name gets PRIMARY_KEY Y, and the others get NULL.
     */
    private static String db2ColDetail(String tableName) {
        tableName = escapeLiteral(tableName);
        return "SELECT T1.COLNAME AS \"COLUMN_NAME\", T1.TYPENAME || '('|| T1.LENGTH || ')' AS \"DATA_TYPE\"," +
                "T1.REMARKS AS \"COMMENTS\", T1.NULLS AS \"NULLABLE\", T2.PRIMARY_KEY FROM " +
                "(SELECT COLNAME, TYPENAME, LENGTH, REMARKS, NULLS FROM SYSCAT.COLUMNS WHERE TABNAME='" + tableName +
                "' )T1 LEFT JOIN (SELECT 'Y' AS \"PRIMARY_KEY\" , COLNAME FROM SYSCAT.KEYCOLUSE WHERE TABNAME='" + tableName + "')T2 " +
                "ON T1.COLNAME = T2.COLNAME";
    }

    /**
     * Both names are inserted unquoted, so they must already be valid identifiers for the target
     * database.
     */
    public static String colMaxVal(String tableName, String colName) {
        return "SELECT MAX(" + colName + ") FROM " + tableName;
    }

    public static String colMinVal(String tableName, String colName) {
        return "SELECT MIN(" + colName + ") FROM " + tableName;
    }
}
