/*
 * Describes one filter rule read by QueryUtils.setParamValue. It holds the entity field to filter,
 * the request parameter names to read, how to compare (type) and which Java type to read the
 * parameter as (clazz). Each constructor fixes type and clazz defaults for one common kind of
 * rule.
 */
package com.privetro.utils.query.domain;

import com.privetro.utils.query.enums.QueryType;

import java.util.List;

public class ParamInfo {
    private String fieldName;
    private String paramName;
    private Object value;
    private QueryType type;
    private Class clazz;
    private String compMinParam;
    private String compMaxParam;

    /**
     * Plain equality on a String parameter named like the field.
     */
    public ParamInfo(String fieldName) {
        this.fieldName = fieldName;
        this.type = QueryType.EQ;
        this.clazz = String.class;
    }

    public ParamInfo(String fieldName, Class clazz) {
        this.fieldName = fieldName;
        this.type = QueryType.EQ;
        this.clazz = clazz;
    }

    public ParamInfo(String fieldName, QueryType type) {
        this.fieldName = fieldName;
        this.type = type;
        this.clazz = String.class;
    }

    /**
     * Two strings mean the field plus a parameter name for an IN rule, not a range; ranges use the
     * three-string constructor. The parameter is read as a List.
     */
    public ParamInfo(String fieldName, String paramName) {
        this.fieldName = fieldName;
        this.paramName = paramName;
        this.type = QueryType.IN;
        this.clazz = List.class;
    }

    /**
     * Range rule: the field must be at least the compMinParam value and below the compMaxParam
     * value. Both bounds are read as strings.
     */
    public ParamInfo(String fieldName, String compMinParam, String compMaxParam) {
        this.fieldName = fieldName;
        this.type = QueryType.COMP;
        this.clazz = String.class;
        this.compMinParam = compMinParam;
        this.compMaxParam = compMaxParam;
    }

    /**
     * The same range rule, with the bounds read as clazz, for example Long for a numeric
     * comparison.
     */
    public ParamInfo(String fieldName, String compMinParam, String compMaxParam, Class clazz) {
        this.fieldName = fieldName;
        this.type = QueryType.COMP;
        this.clazz = clazz;
        this.compMinParam = compMinParam;
        this.compMaxParam = compMaxParam;
    }

    /**
     * No defaults are applied here. A null clazz makes every lookup return null, so the rule adds
     * no condition.
     */
    public ParamInfo(String fieldName, String paramName, Object value, QueryType type, Class clazz, String compMinParam, String compMaxParam) {
        this.fieldName = fieldName;
        this.paramName = paramName;
        this.value = value;
        this.type = type;
        this.clazz = clazz;
        this.compMinParam = compMinParam;
        this.compMaxParam = compMaxParam;
    }

    public Class getClazz() {
        return clazz;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public QueryType getType() {
        return type;
    }

    public void setType(QueryType type) {
        this.type = type;
    }

    public String getCompMinParam() {
        return compMinParam;
    }

    public void setCompMinParam(String compMinParam) {
        this.compMinParam = compMinParam;
    }

    public String getCompMaxParam() {
        return compMaxParam;
    }

    public void setCompMaxParam(String compMaxParam) {
        this.compMaxParam = compMaxParam;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
