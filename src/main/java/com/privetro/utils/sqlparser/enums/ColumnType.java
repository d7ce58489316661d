/*
 * Column kinds, DATE and NUMBER, supplied per column through SqlExecutor.count's tableInfo.
 */
package com.privetro.utils.sqlparser.enums;

/**
 * 列类别：日期，数值
 */
public enum ColumnType {

	DATE, NUMBER;

}
