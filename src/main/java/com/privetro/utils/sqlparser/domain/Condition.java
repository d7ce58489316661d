/*
 * Holds one parsed condition: its type, column, parameter name and expression text. Lombok's @Data
 * supplies the accessors, equals, hashCode and toString.
 */
package com.privetro.utils.sqlparser.domain;

import com.privetro.utils.sqlparser.enums.CondType;

import lombok.Data;

/**
 * 条件信息
 */
@Data
public class Condition {

	private CondType condType;

	private String column;

	private String param;

	private String expression;

	public Condition(CondType condType, String column, String param, String expression) {
		this.condType = condType;
		this.column = column;
		this.param = param;
		this.expression = expression;
	}

}
