package com.privetro.utils.sqlparser.exec;

import com.privetro.utils.sqlparser.enums.ColumnType;
import com.privetro.utils.sqlparser.utils.SqlParserUtils;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 执行SQL
 */
public class SqlExecutor {

	public static Long count(JdbcTemplate jdbcTemplate, String key, Map<String, Object> paramMap,
			Map<String, ColumnType> tableInfo) {
		long r = 0L;

		return r;
	}

	/**
	 * 按参数格式化SQL后执行查询，返回结果列表
	 */
	public static List<Map<String, Object>> list(JdbcTemplate jdbcTemplate, String key, Map<String, Object> paramMap) {
		String execSql = SqlParserUtils.formatSqlValue(jdbcTemplate, key, paramMap);
		return jdbcTemplate.queryForList(execSql);
	}

}
