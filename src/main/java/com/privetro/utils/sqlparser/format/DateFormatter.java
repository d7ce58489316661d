/*
 * Turns a date string into a MySQL or Oracle date expression, optionally shifted by whole days.
 * format picks the dialect. Each dialect chooses a date-only or a date-time pattern from the
 * value's length, escapes the value for a quoted literal, and reads a day offset from the text
 * that follows the first + or - in paramPattern.
 */
package com.privetro.utils.sqlparser.format;

import com.google.common.base.Splitter;
import com.privetro.utils.sqlparser.enums.DbType;

import java.util.List;

/**
 * 日期函数
 */
public class DateFormatter {

	private final static String DEFAULT_DATE = "2018-12-24";

	private final static String PLUS = "+";

	private final static String MINUS = "-";

	/**
	 * Returns an empty string when dbType is null or is any other DbType.
	 */
	public static String format(DbType dbType, String paramValue, String paramPattern) {
		String r = "";
		if (DbType.MYSQL.equals(dbType)) {
			r = formatMySqlDateVal(paramValue, paramPattern);
		} else if (DbType.ORACLE.equals(dbType)) {
			r = formatOracleDateVal(paramValue, paramPattern);
		}
		return r;
	}

	/**
	 * MySQL格式转换
	 */
	private static String formatMySqlDateVal(String paramValue, String paramPattern) {
		String timePattern = "";
		// A value of up to ten characters, such as yyyy-MM-dd, gets the date-only pattern. A
		// longer value, such as a 19-character value that includes a time, gets the full date-time
		// pattern.
		if (paramValue.length() <= DEFAULT_DATE.length()) {
			timePattern = "'%Y-%m-%d'";
		} else {
			timePattern = "'%Y-%m-%d %H:%i:%s'";
		}

		// 转义字符串字面量中的反斜杠和单引号
		String literal = paramValue.replace("\\", "\\\\").replace("'", "''");

		String r;
		// The + sign is checked before the - sign, so a pattern that contains both is treated as
		// an addition. For example, x+3 splits into [x, 3] and gives INTERVAL 3 day, while x-2
		// gives INTERVAL -2 day. The text after the sign must parse as an integer, otherwise
		// parseInt throws.
		if (paramPattern.indexOf(PLUS) > -1) {
			List<String> tempList = Splitter.on(PLUS).trimResults().splitToList(paramPattern);
			Integer count = Integer.parseInt(tempList.get(1));
			r = "DATE_ADD(STR_TO_DATE('" + literal + "', " + timePattern + "), INTERVAL " + count + " day)";
		} else if (paramPattern.indexOf(MINUS) > -1) {
			List<String> tempList = Splitter.on(MINUS).trimResults().splitToList(paramPattern);
			Integer count = Integer.parseInt(tempList.get(1));
			r = "DATE_ADD(STR_TO_DATE('" + literal + "', " + timePattern + "), INTERVAL -" + count + " day)";
		} else {
			r = "STR_TO_DATE('" + literal + "', " + timePattern + ")";
		}
		return r;
	}

	/**
	 * Oracle日期处理方式
	 */
	private static String formatOracleDateVal(String paramValue, String paramPattern) {
		String timePattern = "";
		if (paramValue.length() <= DEFAULT_DATE.length()) {
			timePattern = "'yyyy-mm-dd'";
		} else {
			timePattern = "'yyyy-mm-dd hh24:mi:ss'";
		}

		// 转义字符串字面量中的单引号
		String literal = paramValue.replace("'", "''");

		String r;
		if (paramPattern.indexOf(PLUS) > -1) {
			List<String> tempList = Splitter.on(PLUS).trimResults().splitToList(paramPattern);
			Integer count = Integer.parseInt(tempList.get(1));
			// Oracle adds a plain number to a DATE as days, so + 3 moves the date forward three
			// days.
			r = "TO_DATE('" + literal + "', " + timePattern + ") + " + count;
		} else if (paramPattern.indexOf(MINUS) > -1) {
			List<String> tempList = Splitter.on(MINUS).trimResults().splitToList(paramPattern);
			Integer count = Integer.parseInt(tempList.get(1));
			r = "TO_DATE('" + literal + "', " + timePattern + ") - " + count;
		} else {
			r = "TO_DATE('" + literal + "', " + timePattern + ")";
		}
		return r;
	}

}
