/*
 * Loads on a background task the per-database column type mappings from YAML files, then the date
 * and number columns of every table in a schema. Both are kept in shared static maps for other
 * code to read. cache is the only entry point, and it submits one task that runs both loads in
 * turn. Results for a data source appear in COLUMN_INFO_MAP only after its whole table scan
 * finishes.
 */
package com.privetro.utils.sqlparser.cache;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.privetro.utils.Constants;
import com.privetro.utils.SQLUtils;
import com.privetro.utils.ToolUtils;
import com.privetro.utils.sqlparser.enums.ColumnType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 常用全局变量
 */
public class CommonCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonCache.class);

    private static final String TABLE_NAME = "tableName";

    private static final String COLUMN_NAME = "COLUMN_NAME";

    private static final String DATA_TYPE = "DATA_TYPE";

    private static final String DATE = "date";

    private static final String NUMBER = "number";

    /**
     * Every cache load is submitted to this one executor, which is created with a count of 1.
     */
    private static final ExecutorService EXECUTOR_SERVICE = ToolUtils.newFixedThreadPool(1);

    /**
     * 字段基础信息
     * dsType
     */
    public static final Map<String, Map<String, Map<String, ColumnType>>> COLUMN_INFO_MAP = Collections.synchronizedMap(Maps.newHashMapWithExpectedSize(5));

    /**
     * Maps a database type (oracle or mysql) to a map from raw column type name to the normalized
     * name compared below.
     */
    public static final Map<String, Map<String, String>> DATA_TYPE_MAP = Collections.synchronizedMap(Maps.newHashMapWithExpectedSize(2));

    /**
     * 异步缓存数据类型映射和表字段类型
     */
    public static void cache(JdbcTemplate jdbcTemplate, String dbType
            , String schemaName, String dsType) {
        // The type mapping is loaded first because cacheColumnInfo reads it. A failure is logged.
        EXECUTOR_SERVICE.submit(() -> {
            try {
                cacheDataType();
                cacheColumnInfo(jdbcTemplate, dbType, schemaName, dsType);
            } catch (Exception e) {
                LOGGER.error("缓存加载错误", e);
            }
        });
    }


    /**
     * 缓存表字段类型
     */
    private static void cacheColumnInfo(JdbcTemplate jdbcTemplate, String dbType
            , String schemaName, String dsType) {
        // Table names come from the tableName column of the query. Lists.transform gives a lazy
        // view, so the getter runs on each access.
        String tableQuerySql = SQLUtils.tableInfoSql(dbType, schemaName);
        List<Map<String, Object>> tableQueryList = jdbcTemplate.queryForList(tableQuerySql);
        List<String> tableNameList = Lists.transform(tableQueryList, row -> MapUtils.getString(row, TABLE_NAME));
        Map<String, Map<String, ColumnType>> tableInfoMap = Maps.newHashMapWithExpectedSize(tableNameList.size());
        // dbType is expected to match a key loaded by cacheDataType, oracle or mysql.
        Map<String, String> dataTypeMap = DATA_TYPE_MAP.get(dbType);
        tableNameList.forEach(tableName -> {
            String columnQuerySql = SQLUtils.colDetail(schemaName, tableName, dbType);
            List<Map<String, Object>> columnQueryList = jdbcTemplate.queryForList(columnQuerySql);
            Map<String, ColumnType> columnTypeMap = Maps.newHashMapWithExpectedSize(columnQueryList.size());
            columnQueryList.forEach(columnMap -> {
                String columnName = MapUtils.getString(columnMap, COLUMN_NAME);
                String dataType = MapUtils.getString(columnMap, DATA_TYPE);
                // Size and precision are cut off, so VARCHAR2(50) becomes VARCHAR2 and
                // NUMBER(10,2) becomes NUMBER.
                if (dataType.indexOf("(") > -1) {
                    dataType = dataType.substring(0, dataType.indexOf("("));
                }
                // Raw types missing from the mapping are compared as they are.
                if (dataTypeMap.containsKey(dataType)) {
                    dataType = dataTypeMap.get(dataType);
                }
                // Only date and number columns are recorded, compared case-insensitively. Other
                // columns are left out of the table's map.
                if (DATE.equalsIgnoreCase(dataType)) {
                    columnTypeMap.put(columnName, ColumnType.DATE);
                } else if (NUMBER.equalsIgnoreCase(dataType)) {
                    columnTypeMap.put(columnName, ColumnType.NUMBER);
                }
            });
            tableInfoMap.put(tableName, columnTypeMap);
        });
        // The table map is built in full before this put, so readers never see a partly loaded
        // data source. An existing entry for dsType is replaced.
        COLUMN_INFO_MAP.put(dsType, tableInfoMap);
    }

    private static void cacheDataType() {
        String basePath = Constants.SYS_BASE_PATH + "config/column/";
        List<String> dbTypeList = Arrays.asList("oracle", "mysql");
        for (String dbType : dbTypeList) {
            // oracle.yml and mysql.yml sit under config/column/ of the base path and are read with
            // ':' as the separator.
            Map<String, String> columnDataTypeMap = ToolUtils.readFile2Map(basePath + dbType + ".yml", ":");
            DATA_TYPE_MAP.put(dbType, columnDataTypeMap);
        }
    }

}
