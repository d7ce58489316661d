/*
 * Comparison kinds that QueryUtils.setParamValue turns into Example criteria conditions.
 */
package com.privetro.utils.query.enums;

public enum QueryType {
    EQ,
    FZ,
    WFZ,
    COMP,
    IN
}
