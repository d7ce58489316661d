/*
 * Adds dialect-specific paging to a query when paramData holds both start and limit. Otherwise, or
 * for any other DbType, the query comes back unchanged.
 */
package com.privetro.utils.sqlparser.format;

import com.privetro.utils.sqlparser.enums.DbType;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 分页格式化
 */
public class LimitFormatter {

	public static String format(DbType dbType, String rawSql, Map<String, String> paramData) {
		String r = rawSql;
		if (DbType.MYSQL.equals(dbType)) {
			r = formatMySqlPageLimit(rawSql, paramData);
		} else if (DbType.ORACLE.equals(dbType)) {
			r = formatOraclePageLimit(rawSql, paramData);
		}
		return r;
	}

	/**
	 * 转换MySQL分页语句
	 */
	private static String formatMySqlPageLimit(String rawSql, Map<String, String> paramData) {
		String r = rawSql;
		Integer start = MapUtils.getInteger(paramData, "start");
		Integer limit = MapUtils.getInteger(paramData, "limit");
		if ((null != start) && (null != limit)) {
			// start is a zero-based offset: start 20 with limit 10 gives LIMIT 20, 10, which
			// returns rows 21 to 30.
			r += " LIMIT " + start + ", " + limit;
		}

		return r;
	}

	/**
	 * 转换Oracle的分页语句
	 */
	private static String formatOraclePageLimit(String rawSql, Map<String, String> paramData) {
		StringBuffer buffer = new StringBuffer();
		Integer start = MapUtils.getInteger(paramData, "start");
		Integer limit = MapUtils.getInteger(paramData, "limit");
		if ((null != start) && (null != limit)) {
			buffer.append("select * from ( select row_.*, rownum rownum_ from (");
			buffer.append(rawSql);
			// The inner filter keeps the rows up to start+limit and numbers them as rownum_, and
			// the outer filter drops the first start rows. With start 20 and limit 10, this
			// becomes rownum <= 30 and then rownum_ > 20.
			buffer.append(") row_  where rownum <= " + (start + limit) + ") where rownum_ > " + start);
		} else {
			// 无分页参数时返回原语句
			buffer.append(rawSql);
		}

		return buffer.toString();
	}

}
