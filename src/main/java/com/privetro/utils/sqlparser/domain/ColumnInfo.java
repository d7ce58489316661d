/*
 * Pairs one column name with its ColumnType; Lombok @Data generates the accessors, equals,
 * hashCode and toString.
 */
package com.privetro.utils.sqlparser.domain;

import com.privetro.utils.sqlparser.enums.ColumnType;

import lombok.Data;

/**
 * 字段信息
 */
@Data
public class ColumnInfo {

	private String column;

	private ColumnType columnType;

	public ColumnInfo(String column, ColumnType columnType) {
		this.column = column;
		this.columnType = columnType;
	}

}
