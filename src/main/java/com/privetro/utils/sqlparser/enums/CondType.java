/*
 * Eight condition operator constants, declared without fields or behavior.
 */
package com.privetro.utils.sqlparser.enums;

/**
 * 条件类别：In，Like等
 */
public enum CondType {

	IN, EQUALS, LIKE, OR, GRERTER, GREATER_EQUALS, LESS, LESS_EQUALS;

}
