/*
 * Database dialects that select the date and paging syntax in the formatters.
 */
package com.privetro.utils.sqlparser.enums;

/**
 * 数据库类别：Oracle，MySql
 */
public enum DbType {

	ORACLE, MYSQL;

}
