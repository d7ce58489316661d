/*
 * Formatting kinds for QueryUtils.format; only AMT and DATE change values.
 */
package com.privetro.utils.query.enums;

public enum FormatType {
    AMT,
    DATE,
    RENDER,
    ENCODE
}
