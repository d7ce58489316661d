/*
 * Reads one setting from a YAML file, given a dotted path such as "server.port". readYmlProp loads
 * the whole file into a HashMap with Yaml.loadType on every call, then ymlRecurReader walks the
 * nested maps one path segment at a time. The value found comes back as a String, or as an Integer
 * when its text before a "#" is all digits. A missing file is logged and gives null.
 */
package com.privetro.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.ho.yaml.Yaml;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YmlUtils {

    public static final Logger LOG = LoggerFactory.getLogger(YmlUtils.class);

    public static Object readYmlProp(String paramName, File file) {

        Object result = null;

        try {

            // The file's top-level YAML mapping is cast to a HashMap.
            HashMap<String, Object> configMap = (HashMap<String, Object>) Yaml.loadType(file, HashMap.class);

            Object tempObj = ymlRecurReader(configMap, paramName);

            if (null != tempObj) {
                String tempStr = tempObj.toString();
                result = tempObj.toString();
                // For example, "8080 # port" gives the Integer 8080. A value with no "#", or with
                // a non-numeric part before it, comes back as the whole string.
                if (tempStr.contains("#")) {
                    tempStr = tempStr.substring(0, tempStr.indexOf("#")).trim();
                    if (StringUtils.isNumeric(tempStr)) {
                        result = Integer.parseInt(tempStr);
                    }
                }
            }

        } catch (FileNotFoundException e) {
            LOG.error("an error occured, caused by {}", e);
        }
        return result;
    }

    /**
     * Returns null when no key matches. When several keys match, the last one visited wins, and a
     * matched prefix key must hold a nested map, or the cast fails.
     */
    private static Object ymlRecurReader(Map<String, Object> map, String prop) {

        Object result = null;

        Set<String> keys = map.keySet();

        // A key matches the whole of prop or its leading dotted part. Descending strips the key
        // plus one separator, so "server.port" continues as "port" in the "server" map.
        for (String key : keys) {
            if (prop.equals(key) || prop.startsWith(key + ".")) {
                Object tempObj = map.get(key);
                if (prop.equals(key)) {
                    result = tempObj;
                    continue;
                } else {
                    Map<String, Object> valueMap = (Map<String, Object>) map.get(key);
                    result = ymlRecurReader(valueMap, prop.substring(key.length() + 1));
                }
            }
        }
        return result;
    }

}
