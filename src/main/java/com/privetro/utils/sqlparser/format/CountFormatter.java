/*
 * Wraps any query as a derived table with the alias T, so that the outer COUNT(1) returns the
 * query's row count.
 */
package com.privetro.utils.sqlparser.format;

/**
 * 统计数量
 */
public class CountFormatter {

	public static String format(String rawSql) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT COUNT(1) AS count FROM (");
		buffer.append(rawSql);
		buffer.append(")T");
		return buffer.toString();
	}
}
