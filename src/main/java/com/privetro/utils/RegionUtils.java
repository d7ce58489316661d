/*
 * Lists the provinces, the cities of one province or the areas of one city as code-to-value maps
 * in ascending code order. Every lookup goes through regionData. It rereads the classpath resource
 * into a code-to-value map, picks the level from the trailing zeros of the given code, filters the
 * keys, and copies the matches into a LinkedHashMap sorted by code. The three public wrappers only
 * forward their argument, and no state is kept between calls.
 */
package com.privetro.utils;

import com.alibaba.fastjson.util.IOUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 省市区
 */
public class RegionUtils {
    private static final String FILE_PATH = "/file/data/prov_city_area.yml";
    /**
     * Suffix of a province code such as 110000; because such a code also ends in CITY_PREFIX, the
     * city check must exclude it explicitly.
     */
    private static final String PROV_PREFIX = "0000";
    private static final String CITY_PREFIX = "00";
    private static final Logger LOGGER = LoggerFactory.getLogger(RegionUtils.class);

    /**
     * The empty code matches neither suffix, so regionData stays at type 0 and returns every
     * province.
     */
    public static LinkedHashMap<String, String> provData() {
        return regionData("");
    }

    // value string must be prov code
    public static LinkedHashMap<String, String> cityData(String prov) {
        return regionData(prov);
    }

    // value string must be city code
    public static LinkedHashMap<String, String> areaData(String city) {
        return regionData(city);
    }

    public static LinkedHashMap<String, String> regionData(String code) {
        LinkedHashMap<String, String> r = Maps.newLinkedHashMapWithExpectedSize(100);
        // The resource is read again on every call; if reading fails, this map is empty or partial
        // and so is the result.
        Map<String, String> codeValueMap = readFile2Collection(FILE_PATH);

        String valueCode = "";
        int type = 0;    // 0-prov, 1-city, 2-area

        // Example: 110000 ends in 0000, so type 1 with valueCode 11 selects cities such as 110100;
        // 110100 ends only in 00, so type 2 with valueCode 1101 selects areas such as 110101. Any
        // other code leaves type 0 and yields all provinces, and a null code throws here.
        if (code.endsWith(PROV_PREFIX)) {
            type = 1;
            valueCode = code.substring(0, 2);
        } else if (code.endsWith(CITY_PREFIX)) {
            type = 2;
            valueCode = code.substring(0, 4);
        }


        Map<String, String> dataMap = Maps.newHashMapWithExpectedSize(codeValueMap.size());
        List<String> codeList = Lists.newArrayListWithExpectedSize(codeValueMap.size());
        boolean[] checkArr = new boolean[3];
        for (String addrCode : codeValueMap.keySet()) {
            checkArr[0] = type == 0 && addrCode.endsWith(PROV_PREFIX);  // 所有省
            checkArr[1] = type == 1 && (addrCode.startsWith(valueCode) && addrCode.endsWith(CITY_PREFIX) && !addrCode.endsWith(PROV_PREFIX));      // 指定省下所有市
            checkArr[2] = type == 2 && (addrCode.startsWith(valueCode) && !addrCode.endsWith(CITY_PREFIX));      // 指定市下所有区
            if (checkArr[0] || checkArr[1] || checkArr[2]) {
                codeList.add(addrCode);
                dataMap.put(addrCode, codeValueMap.get(addrCode));
            }
        }

        // Codes are sorted as strings, which for equal-length digit codes matches numeric order;
        // the LinkedHashMap then keeps that order for callers.
        Collections.sort(codeList);
        for (String addrCode : codeList) {
            r.put(addrCode, dataMap.get(addrCode));
        }
        return r;
    }

    /**
     * Splits each non-blank line on dashes and keeps the trimmed first part as code and the second
     * as value, so text after a second dash is dropped and a repeated code keeps its last value.
     * Any exception, such as a line without a dash, is logged and the lines read so far are
     * returned.
     */
    private static Map<String, String> readFile2Collection(String filePath) {
        Map<String, String> result = Maps.newHashMap();
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(RegionUtils.class.getResourceAsStream(filePath), "UTF-8");
            if (null != isr) {
                br = new BufferedReader(isr);
                String lineStr;
                while ((lineStr = br.readLine()) != null) {
                    if (StringUtils.isNotBlank(lineStr)) {
                        String[] strArray = lineStr.split("-");
                        result.put(strArray[0].trim(), strArray[1].trim());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("省市区数据文件读取错误", e);
        } finally {
            IOUtils.close(br);
            IOUtils.close(isr);
        }

        return result;
    }
}
