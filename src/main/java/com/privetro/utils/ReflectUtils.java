package com.privetro.utils;

import com.esotericsoftware.reflectasm.MethodAccess;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches reflectasm method indexes per class, keyed by method name plus the exact parameter type
 * names.
 */
public class ReflectUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReflectUtils.class);

    private static final Map<Class, Map<String, ReflectCache>> CACHE_MAP = Maps.newHashMapWithExpectedSize(20);

    private static final String SETTER_PREFIX = "set";

    private static final String GETTER_PREFIX = "get";


    /**
     * 执行方法
     *
     * @param t          对象
     * @param methodName 方法名称
     * @param clazzes    方法参数类型
     * @param paramObjs  方法参数值
     * @param <T>
     * @return
     */
    public static <T> Object invoke(T t, String methodName, Class[] clazzes, Object... paramObjs) {

        // Returns null without an exception when no cached method matches the name and parameter
        // types.
        Object r = null;

        Class clazz = t.getClass();

        // 第一步：注册对象信息
        ReflectUtils.regist(clazz);

        // 第二步：从注册信息中获取缓存的方法
        String key = foramtKey(methodName, clazzes);

        // The key uses the declared parameter types exactly. A subtype, or a wrapper in place of a
        // primitive, does not match.
        ReflectCache reflectCache = get(clazz, key);

        if (null != reflectCache) {

            int index = reflectCache.getIndex();

            MethodAccess methodAccess = reflectCache.getMethodAccess();

            r = methodAccess.invoke(t, index, paramObjs);
        }

        return r;
    }

    /**
     * 根据传入的字段名生成其set方法名
     *
     * @param fieldName
     * @return
     */
    private static String setterMethodName(String fieldName) {
        return formatMethodName(fieldName, SETTER_PREFIX);
    }

    /**
     * 根据字段名生成其get方法名
     *
     * @param fieldName
     * @return
     */
    private static String getterMethodName(String fieldName) {
        return formatMethodName(fieldName, GETTER_PREFIX);
    }

    /**
     * 根据字段名和动作类型生成对应的动作方法名
     *
     * @param fieldName
     * @param prefix
     * @return
     */
    private static String formatMethodName(String fieldName, String prefix) {

        String r = "";
        r += prefix;

        List<String> list = Splitter.on("_").trimResults().splitToList(fieldName);

        for (String str : list) {
            r += StringUtils.capitalize(str);
        }

        return r;

    }

    /**
     * 对Class中声明的方法进行注册
     * == 只注册除（静态 || 私有）类型外的有效方法
     *
     * @param clazz
     */
    public static synchronized void regist(Class<?> clazz) {

        // A class counts as registered only once it has a cache entry. A class with no qualifying
        // method gets no entry and is scanned again on each call.
        // regist and get hold the class lock, so no thread reads a class's entry while another
        // is still filling it.
        if (!CACHE_MAP.containsKey(clazz)) {

            MethodAccess access = MethodAccess.get(clazz);

            // Only methods declared in clazz itself are registered, so inherited methods cannot be
            // invoked through this cache.
            Method[] methods = clazz.getDeclaredMethods();

            for (Method method : methods) {

                int modifiers = method.getModifiers();

                if (!Modifier.isStatic(modifiers) && !Modifier.isPrivate(modifiers)) {

                    // 方法名
                    String methodName = method.getName();

                    // 方法参数
                    Class[] clazzes = method.getParameterTypes();

                    // 收集方法索引信息
                    int index = access.getIndex(methodName, clazzes);

                    // 构建方法实体类
                    ReflectCache reflectCache = new ReflectCache(index, access);

                    // 将方法实体类缓存起来
                    String key = foramtKey(methodName, clazzes);

                    set(clazz, key, reflectCache);

                }
            }
        }
    }

    /**
     * 设置缓存
     *
     * @param clazz
     * @param key
     * @param reflectCache
     */
    private static void set(Class clazz, String key, ReflectCache reflectCache) {

        Map<String, ReflectCache> tempMap;

        if (CACHE_MAP.containsKey(clazz)) {
            tempMap = CACHE_MAP.get(clazz);
        } else {
            tempMap = Maps.newHashMapWithExpectedSize(20);
        }

        tempMap.put(key, reflectCache);

        CACHE_MAP.put(clazz, tempMap);

    }

    /**
     * 获取缓存
     *
     * @param clazz
     * @param key
     * @return
     */
    private static synchronized ReflectCache get(Class clazz, String key) {

        ReflectCache r = null;

        try {
            // For a class with no entry, the outer get returns null. The resulting
            // NullPointerException is logged here and null is returned.
            r = CACHE_MAP.get(clazz).get(key);
        } catch (Exception e) {
            LOGGER.error("CLASS：" + clazz.getName() + "对应方法：" + key + "，缓存信息读取失败！", e);
        }

        return r;
    }

    /**
     * 由方法名和参数类型生成缓存键
     *
     * @param methodName 方法名
     * @param clazzes    参数类型列表
     * @return
     */
    private static String foramtKey(String methodName, Class... clazzes) {

        // For example, setName(String) gives "setName_java.lang.String", and a method without
        // parameters gives just its name.
        String r = methodName;

        for (int i = 0; i < clazzes.length; i++) {
            r += "_" + clazzes[i].getName();
        }

        return r;
    }

}
