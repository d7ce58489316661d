/*
 * Turns request parameters into tk.mybatis Example criteria plus paging, and turns result objects
 * into maps with chosen fields formatted for display. setParamValue walks the ParamInfo rules and
 * reads each rule's parameter with the typed getValue lookup. It then adds an equality, LIKE, IN
 * or range condition, and starts PageHelper paging when start and limit are both given. format
 * converts each result to a map through a JSON round trip and replaces the fields named by
 * FormatInfo entries with formatted strings.
 */
package com.privetro.utils.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.github.pagehelper.PageHelper;
import com.google.common.collect.Lists;
import com.privetro.utils.MyDateUtils;
import com.privetro.utils.ToolUtils;
import com.privetro.utils.query.domain.FormatInfo;
import com.privetro.utils.query.domain.ParamInfo;
import com.privetro.utils.query.enums.FormatType;
import com.privetro.utils.query.enums.QueryType;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tk.mybatis.mapper.entity.Example;

public class QueryUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryUtils.class);

    /**
     * Rules run in list order. Each rule adds at most one condition, or two joined comparisons for
     * a range. Run the query right after this call, because PageHelper applies the paging to the
     * next query on the current thread.
     */
    public static void setParamValue(Example.Criteria criteria, Map<String, Object> paramMap, List<ParamInfo> configList) {
        for (ParamInfo paramInfo : configList) {
            String fieldName = paramInfo.getFieldName();
            QueryType type = paramInfo.getType();
            Object value = getValue(paramInfo, paramMap);
            // A rule whose value is null or blank falls through to the range check, whatever its
            // type. A non-blank value with COMP type adds nothing.
            if (null != value && StringUtils.isNotBlank(value.toString())) {
                if (QueryType.EQ.equals(type)) {
                    criteria.andEqualTo(fieldName, value);
                } else if (QueryType.WFZ.equals(type)) {
                    // WFZ matches anywhere, so ab becomes %ab%. FZ below matches a prefix, so ab
                    // becomes ab%.
                    criteria.andLike(fieldName, "%" + value + "%");
                } else if (QueryType.FZ.equals(type)) {
                    criteria.andLike(fieldName, value + "%");
                } else if (QueryType.IN.equals(type)) {
                    // IN rules are read as List, so the value is a collection. An empty one adds
                    // no condition, which keeps an empty IN list out of the SQL.
                    Iterable iterable = (Iterable) value;
                    if (iterable.iterator().hasNext()) {
                        criteria.andIn(fieldName, iterable);
                    }
                }
            } else {
                // Each bound comes from compMinParam or compMaxParam, and falls back to the field
                // name when that name is blank.
                Object minVal = getValue(paramInfo, paramMap, paramInfo.getCompMinParam());
                Object maxVal = getValue(paramInfo, paramMap, paramInfo.getCompMaxParam());
                if (null != minVal && StringUtils.isNotBlank(minVal.toString())
                        && null != maxVal && StringUtils.isNotBlank(maxVal.toString())) {
                    // The lower bound is inclusive and the upper bound exclusive: min 10 and max
                    // 20 give field >= 10 and field < 20. If either bound is missing, no condition
                    // is added.
                    criteria.andGreaterThanOrEqualTo(fieldName, minVal).andLessThan(fieldName, maxVal);
                }
            }
        }

        Integer start = MapUtils.getInteger(paramMap, "start");
        Integer limit = MapUtils.getInteger(paramMap, "limit");
        if (null != start && null != limit) {
            PageHelper.offsetPage(start, limit);
        }
    }

    private static Object getValue(ParamInfo paramInfo, Map<String, Object> paramMap) {
        // A blank parameter name makes the lookup fall back to the field name.
        return getValue(paramInfo, paramMap, paramInfo.getParamName());
    }

    /**
     * clazz picks the MapUtils getter, which converts the raw entry to that type. Any class other
     * than String, Integer, Long or List yields null, so that rule never filters.
     */
    private static Object getValue(ParamInfo paramInfo, Map<String, Object> paramMap, String paramName) {
        Object r = null;
        if (StringUtils.isBlank(paramName)) {
            paramName = paramInfo.getFieldName();
        }
        Class clazz = paramInfo.getClazz();
        if (String.class.equals(clazz)) {
            r = MapUtils.getString(paramMap, paramName);
        } else if (Integer.class.equals(clazz)) {
            r = MapUtils.getInteger(paramMap, paramName);
        } else if (Long.class.equals(clazz)) {
            r = MapUtils.getLong(paramMap, paramName);
        } else if (List.class.equals(clazz)) {
            r = MapUtils.getObject(paramMap, paramName);
        }
        return r;
    }


    /**
     * The output list keeps the input order, with one map per item.
     */
    public static <T> List<Map<String, Object>> format(List<T> dataList, List<FormatInfo> configList) {
        List<Map<String, Object>> r = Lists.newArrayListWithCapacity(dataList.size());
        for (T t : dataList) {
            Map<String, Object> tempMap = setValue(t, configList);
            r.add(tempMap);
        }
        return r;
    }

    private static <T> Map<String, Object> setValue(T t, List<FormatInfo> configList) {
        // WriteMapNullValue keeps null properties as keys, so every field is present in the map.
        // fastjson writes Date fields as epoch milliseconds by default, which is why the DATE
        // branch below accepts Long.
        Map<String, Object> dataMap = JSON.parseObject(JSON.toJSONString(t, SerializerFeature.WriteMapNullValue), Map.class);
        for (FormatInfo formatInfo : configList) {
            String name = formatInfo.getName();
            FormatType type = formatInfo.getType();
            String formatValue = "";
            Object rawVal = MapUtils.getObject(dataMap, name);
            if (null != rawVal) {
                if (FormatType.AMT.equals(type)) {
                    formatValue = ToolUtils.formatAmt(rawVal);
                } else if (FormatType.DATE.equals(type)) {
                    if (rawVal instanceof Long) {
                        rawVal = new Date((Long) rawVal);
                    }
                    formatValue = MyDateUtils.format((Date) rawVal);
                }
            }
            // A blank result leaves the original value in place. This covers every type other than
            // AMT and DATE.
            if (StringUtils.isNotBlank(formatValue)) {
                dataMap.put(name, formatValue);
            }
        }
        return dataMap;
    }

    private static <T> void setValue(T t, String name, Object value) {
        try {
            Class clazz = t.getClass();
            Method method = clazz.getDeclaredMethod("get" + StringUtils.capitalize(name));
            method.invoke(t, value);
        } catch (Exception e) {
            LOGGER.error("数据格式化设值失败", e);
        }
    }

}
