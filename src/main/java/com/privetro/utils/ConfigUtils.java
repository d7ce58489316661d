/*
 * Fills DATA_TYPE_MAP once, at class load, with one column-type-to-Java-type table per database
 * type, keyed "oracle" and "mysql", each read from its own file under the system base path.
 */
package com.privetro.utils;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class ConfigUtils {

    /**
     * 数据库类型映射，EG：将Oracle的CHAR转换为 Java的String类型
     */
    public static Map<String, Map<String, String>> DATA_TYPE_MAP = Maps.newHashMapWithExpectedSize(2);

    static {
        readDataTypeConfig("oracle");
        readDataTypeConfig("mysql");
    }

    /**
     * 读取配置信息，填充DATA_TYPE_MAP内容
     * @param dbType
     */
    private static void readDataTypeConfig(String dbType) {

        String configFilePath = Constants.SYS_BASE_PATH + "config/code/" + dbType.toLowerCase() + ".yml";

        List<String> contentList = ToolUtils.readFile2List(configFilePath);

        Map<String, String> tempMap = Maps.newHashMapWithExpectedSize(contentList.size());

        for (String content : contentList) {
            // Each line needs a colon: "CHAR : String" gives key CHAR and value String, and a
            // repeated key keeps the later value.
            String[] strArr = content.split(":");

            tempMap.put(strArr[0].trim(), strArr[1].trim());
        }

        DATA_TYPE_MAP.put(dbType, tempMap);
    }

}
