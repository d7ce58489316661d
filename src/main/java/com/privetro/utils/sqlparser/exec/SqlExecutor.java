/*
 * Runs a configured SQL statement that is looked up by key. count drops the paging parameters,
 * formats the statement with the remaining values, the column types and the database type, and
 * then wraps it in a COUNT query. list hands the raw parameters to SqlParserUtils for formatting
 * and returns every row as a map from column name to value.
 */
package com.privetro.utils.sqlparser.exec;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.privetro.utils.sqlparser.domain.Condition;
import com.privetro.utils.sqlparser.domain.SqlContent;
import com.privetro.utils.sqlparser.enums.ColumnType;
import com.privetro.utils.sqlparser.format.CountFormatter;
import com.privetro.utils.sqlparser.utils.SqlParserUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 执行SQL
 */
public class SqlExecutor {

	public static Long count(JdbcTemplate jdbcTemplate, String key, Map<String, Object> paramMap,
			Map<String, ColumnType> tableInfo) {
		// The statement text is the execSql entry of the configuration map returned for this key.
		String rawSql = MapUtils.getString(SqlParserUtils.queryConfig(jdbcTemplate, key), "execSql");
		List<Condition> condList = Lists.newArrayListWithExpectedSize(10);
		SqlParserUtils.parseCondList(rawSql, new SqlContent(), condList);
		// 不带分页参数，统计全部匹配的行数
		Map<String, String> paramData = Maps.newHashMapWithExpectedSize(paramMap.size());
		paramMap.forEach((paramName, value) -> {
			// Null values are skipped and every other value is converted with toString, because
			// formatSqlValue takes string values.
			if (null != value && !"start".equals(paramName) && !"limit".equals(paramName)) {
				paramData.put(paramName, value.toString());
			}
		});
		String execSql = SqlParserUtils.formatSqlValue(rawSql, condList, paramData, tableInfo, SqlParserUtils.dbType(jdbcTemplate));
		// queryForObject expects exactly one row, and the COUNT wrapper always produces one.
		return jdbcTemplate.queryForObject(CountFormatter.format(execSql), Long.class);
	}

	/**
	 * 按参数格式化SQL后执行查询，返回结果列表
	 */
	public static List<Map<String, Object>> list(JdbcTemplate jdbcTemplate, String key, Map<String, Object> paramMap) {
		String execSql = SqlParserUtils.formatSqlValue(jdbcTemplate, key, paramMap);
		return jdbcTemplate.queryForList(execSql);
	}

}
