package com.privetro.utils.query.domain;

import com.privetro.utils.query.enums.FormatType;

/**
 * One display rule for QueryUtils.format: the property name and how its value is formatted.
 */
public class FormatInfo {
    private String name;
    private FormatType type;

    public FormatInfo(String name, FormatType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public FormatType getType() {
        return type;
    }
}
