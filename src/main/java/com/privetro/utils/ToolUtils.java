/*
 * Static helpers for the rest of the program: number formatting, reading files and classpath
 * resources into lists and maps, inspecting and normalising JDBC URLs, parsing time strings,
 * paging, filtering, grouping and enumerating subsets of lists, reflective batched DAO calls, and
 * SHA-256 hex hashing. The file and resource readers all go through readLines, which reads with
 * the platform charset and closes the stream in every case; the map readers then split each line
 * on a separator. Two DecimalFormats and one MessageDigest are created once and shared, and each
 * method that uses one locks it for the call. Loading the class exits the JVM when SHA-256 is
 * unavailable.
 */
package com.privetro.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.raistlic.common.permutation.Combination;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends StringUtils so that callers reach the commons-lang3 string methods through this class,
 * and so that capitalize can be called unqualified below.
 */
public class ToolUtils extends StringUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ToolUtils.class);

    /**
     * Shared by formatAmt under its own lock. It always prints two decimals and rounds with
     * DecimalFormat's default HALF_EVEN mode.
     */
    private static final DecimalFormat DF = new DecimalFormat("#0.00");

    /**
     * Shared by toInt under its own lock. The pattern has no fraction digits, so formatting rounds
     * to a whole number.
     */
    private static final DecimalFormat INT_DF = new DecimalFormat("#");

    /**
     * Default batch size for exec and query when no limit is given, and the initial capacity of
     * query's result list.
     */
    private static final int LIMIT = 1000;

    /**
     * Not final because it is assigned inside the try of the static block. md5HashCode32
     * synchronizes on it, because a MessageDigest keeps state between update and digest.
     */
    private static MessageDigest MD_INSTANCE;

    /**
     * The backslash comes first so that it is escaped before the other symbols add their own
     * backslashes; otherwise those new backslashes would be doubled.
     */
    private static final String[] SPECIFIC_SYMBOL
            = {"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};

    static {
        // If the algorithm is missing, the error is logged and shutdown ends the process, so the
        // class never finishes loading without a digest.
        try {
            MD_INSTANCE = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("MD5实例初始化失败", e);
            ToolUtils.shutdown();
        }
    }

    /**
     * Defaults that formatUrlParam merges into MySQL URLs. Parameters already in the URL override
     * these, and any default the URL lacks is added.
     */
    private static final Map<String, Object> MYSQL_DEFAULT_CONFIG
            = ImmutableMap.of("useUnicode", true, "characterEncoding", "UTF-8", "useSSL", false, "allowMultiQueries", true);

    /**
     * 生成一个随机32位uuid
     *
     * @return
     */
    public static String randUuid() {
        // The standard UUID text has 36 characters including four hyphens, so removing the hyphens
        // leaves 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * 货币转换
     *
     * @param rawVal
     * @return
     */
    public static String formatAmt(Object rawVal) {
        // DecimalFormat is not thread-safe, so the shared instance is used by one thread at a time.
        synchronized (DF) {
            // For example, 1234.5 becomes "1234.50" and 0.125 becomes "0.12" under half-even
            // rounding. A non-number argument makes DecimalFormat throw IllegalArgumentException.
            return DF.format(rawVal);
        }
    }

    /**
     * 浮点数转换
     *
     * @param rawVal
     * @return
     */
    public static String formatDecimal(Object rawVal, int digit) {

        // The pattern is built per call, so no lock is needed. A digit of 3 gives "#0.000", so 2.5
        // prints as "2.500", and a digit of 0 or less prints a whole number.
        String pattern = "#0";

        if (digit > 0) {
            pattern += ".";
            for (int i = 0; i < digit; i++) {
                pattern += "0";
            }
        }

        DecimalFormat decimalFormat = new DecimalFormat(pattern);

        return decimalFormat.format(rawVal);
    }

    /**
     * 加零
     *
     * @param num
     * @param digit
     * @return
     */
    public static String addZeros(Object num, Integer digit) {
        // Left-pads the string form of num with zeros up to digit characters. For example, 7 with
        // digit 3 gives "007", and a value already digit characters or longer comes back
        // unchanged.
        String r = "";
        String numStr = String.valueOf(num);
        int numLength = numStr.length();
        if (numLength < digit) {
            for (int i = 0; i < digit - numLength; i++) {
                r += "0";
            }
        }
        r += numStr;
        return r;
    }

    /**
     * 读取文件到List
     *
     * @param filePath
     * @return
     */
    public static List<String> readFile2List(String filePath) {

        // A missing file, or any error while opening or reading it, gives an empty list and never
        // an exception.
        List<String> r = Lists.newArrayListWithCapacity(1);

        File file = new File(filePath);

        if (file.exists()) {

            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);
                r = readLines(fis);
            } catch (Exception e) {
                LOGGER.error("文件读写错误", e);
            } finally {
                ToolUtils.closeQuietly(fis);
            }
        }
        return r;
    }

    /**
     * 读取resource文件夹下的文件
     *
     * @param filePath
     * @return
     */
    public static List<String> readResource2List(String filePath) {

        List<String> r = Lists.newArrayListWithCapacity(1);

        InputStream is = null;

        try {
            is = ToolUtils.class.getResourceAsStream(filePath);
            // Class.getResourceAsStream resolves a path without a leading "/" against this class's
            // package. A missing resource gives a null stream, the error is logged, and an empty
            // list is returned.
            r = readLines(is);
        } catch (Exception e) {
            LOGGER.error("文件读写错误", e);
        } finally {
            ToolUtils.closeQuietly(is);
        }

        return r;

    }

    /**
     * 读取文件到Map
     *
     * @param filePath
     * @param separator
     * @return
     */
    public static Map<String, String> readFile2Map(String filePath, String separator) {
        List<String> list = readFile2List(filePath);
        // The separator goes to fileList2Map unchanged.
        return fileList2Map(list, separator);
    }

    /**
     * 读取resource文件夹下的文件到Map
     *
     * @param filePath
     * @param separator
     * @return
     */
    public static Map<String, String> readResource2Map(String filePath, String... separator) {
        List<String> list = readResource2List(filePath);
        // When no separator is passed, lines are split on a comma.
        if (separator.length == 0) {
            return fileList2Map(list, ",");
        } else {
            return fileList2Map(list, separator[0]);
        }
    }

    /**
     * Keeps only lines that split into exactly two parts, trimmed into key and value. For example,
     * "host , 127" gives host to 127, while "a,b,c" and "key," (String.split drops the trailing
     * empty part) are skipped. A repeated key keeps the value of its last line.
     */
    private static Map<String, String> fileList2Map(List<String> list, String... separators) {

        Map<String, String> r = Maps.newHashMapWithExpectedSize(100);
        String[] strArr;

        String pattern = separators.length == 0 ? "," : separators[0];
        if (list.size() > 0) {
            for (String s : list) {
                if (s.indexOf(pattern) > -1) {
                    // String.split treats the separator as a regular expression, while indexOf
                    // above matches it literally. Separators containing symbols such as "|" or "."
                    // can be escaped with formatRegex first.
                    strArr = s.split(pattern);
                    if (strArr.length == 2) {
                        r.put(strArr[0].trim(), strArr[1].trim());
                    }
                }
            }
        }
        return r;
    }

    /**
     * String 转 List
     *
     * @param rawStr
     * @return
     */
    public static <T> List<T> string2Obj(String rawStr, String... separators) {

        String pattern = separators.length == 0 ? "," : separators[0];

        // Guava's Splitter matches the separator literally and keeps empty pieces. For example,
        // "a, ,b" gives the three trimmed pieces "a", "" and "b".
        List<String> list = Splitter.on(pattern).trimResults().splitToList(rawStr);
        List<Object> r = Lists.newArrayListWithExpectedSize(list.size());

        T t = null;

        for (String s : list) {

            if (t instanceof Double) {
                r.add(Double.parseDouble(s));
            } else if (t instanceof Integer) {
                r.add(Integer.parseInt(s));
            } else if (t instanceof Long) {
                r.add(Long.parseLong(s));
            } else {
                r.add(s);
            }
        }

        return (List<T>) r;
    }

    /**
     * 根据URL识别数据库类型
     *
     * @param url
     * @return
     */
    public static String dbType(String url) {
        String r = "";

        // Plain case-sensitive substring checks, tried in the order mysql, oracle, db2. The first
        // match wins, and an unknown URL gives "".
        if (url.indexOf("mysql") > -1) {
            r = "mysql";
        } else if (url.indexOf("oracle") > -1) {
            r = "oracle";
        } else if (url.indexOf("db2") > -1) {
            r = "db2";
        }

        return r;
    }

    /**
     * 识别数据库对应的引擎驱动
     *
     * @param url
     * @return
     */
    public static String driverClassName(String url) {
        String r = "";

        // Uses the same checks, in the same order, as dbType. The result is a driver class name,
        // or "" when no check matches.
        if (url.indexOf("mysql") > -1) {
            r = "com.mysql.jdbc.Driver";
        } else if (url.indexOf("oracle") > -1) {
            r = "oracle.jdbc.driver.OracleDriver";
        } else if (url.indexOf("db2") > -1) {
            r = "com.ibm.db2.jcc.DB2Driver";
        }

        return r;
    }

    /**
     * Json判断
     *
     * @param str
     * @return
     */
    public static R isJsonType(String str) {
        // The result starts as a success, and only a fastjson JSONException turns it into an error
        // that carries the exception.
        R r = R.success();
        try {
            JSON.parse(str);
        } catch (JSONException e) {
            r.setErrMsg(e);
        }

        return r;
    }

    /**
     * 根据连接筛选库名称
     *
     * @param params
     * @return
     */
    public static String schemaName(String... params) {
        String r = "";
        String url = params[0];

        if (url.indexOf("mysql") > -1) {

            if (url.indexOf("?") > -1) {
                url = url.replace("?", "~");
                url = url.split("~")[0];
            }

            r = url.split("/")[url.split("/").length - 1].trim();

        } else if (url.indexOf("oracle") > -1) {
            r = params[1].trim();
        }

        return r;
    }

    // 时间工具

    /**
     * s, m, h, d, M, y
     *
     * @param timeStr
     * @return
     */
    public static long time2Stamp(String timeStr) {

        long r = 0L;

        // The last character is the unit and the rest is the count. For example, "30d" gives 30 ×
        // 86,400,000 = 2,592,000,000 ms. The count is parsed as a long, so the multiplication is
        // done in long arithmetic.
        boolean negative = timeStr.startsWith("-");
        if (negative) {
            timeStr = timeStr.substring(1);
        }
        String tailStr = timeStr.substring(timeStr.length() - 1);
        String numStr = timeStr.substring(0, timeStr.length() - 1);

        // Case matters only for M (month of 30 days) versus m (minute). The y, d, h and s units
        // accept either case, and a year counts as 365 days. An unknown unit is logged and counts
        // as 0.
        if ("y".equalsIgnoreCase(tailStr)) {
            r = Long.parseLong(numStr) * 365 * 24 * 3600 * 1000;
        } else if ("M".equals(tailStr)) {
            r = Long.parseLong(numStr) * 30 * 24 * 3600 * 1000;
        } else if ("d".equalsIgnoreCase(tailStr)) {
            r = Long.parseLong(numStr) * 24 * 3600 * 1000;
        } else if ("h".equalsIgnoreCase(tailStr)) {
            r = Long.parseLong(numStr) * 3600 * 1000;
        } else if ("m".equals(tailStr)) {
            r = Long.parseLong(numStr) * 60 * 1000;
        } else if ("s".equalsIgnoreCase(tailStr)) {
            r = Long.parseLong(numStr) * 1000;
        } else {
            LOGGER.info("时间类型输入有误");
        }

        // A leading "-" turns the duration into an absolute time that far before now. For example,
        // "-2h" gives the current millis minus 7,200,000. Without the minus, the result is a
        // duration.
        if (negative) {
            r = System.currentTimeMillis() - r;
        }

        return r;
    }

    /**
     * 时间参数[累计]
     *
     * @param timeFactor
     * @return
     */
    public static double[] timeFactor(double[] timeFactor) {

        double[] r = new double[timeFactor.length];

        // Each entry is the running total, so {1, 2, 3} gives {1, 3, 6}.
        for (int i = 0; i < timeFactor.length; i++) {
            if (i == 0) {
                r[0] = timeFactor[0];
            } else {
                r[i] = timeFactor[i] + r[i - 1];
            }
        }
        return r;
    }

    /**
     * 线程休眠
     *
     * @param timestamp
     */
    public static void sleep(long timestamp) {
        try {
            // An interrupt ends the sleep early, is logged, and stays set on the thread.
            Thread.sleep(timestamp);
        } catch (InterruptedException e) {
            LOGGER.error("an error occured, caused by ", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 系统结束
     */
    public static void shutdown() {
        // Exits with status -1 and does not return. The static initializer calls it when the
        // digest cannot be created.
        System.exit(-1);
    }

    /**
     * 分页方法
     *
     * @param dataList
     * @param start
     * @param limit
     * @return
     */
    public static <T> List<T> page(List<T> dataList, Integer start, Integer limit) {
        // A null start or limit turns paging off. For example, with 10 items, start 8 and limit 5,
        // the copy holds items 8 and 9. A start beyond the list size makes subList throw.
        List<T> r = Lists.newArrayListWithExpectedSize(null == limit ? 0 : limit);
        if (null != start && null != limit) {
            int totalCount = dataList.size();
            if (start + limit < totalCount) {
                r.addAll(dataList.subList(start, start + limit));
            } else {
                r.addAll(dataList.subList(start, totalCount));
            }
        } else {
            // The caller's own list comes back here, not a copy, so changes to the result reach
            // the input.
            r = dataList;
        }

        return r;
    }

    /**
     * 反射执行List数据-SQL
     *
     * @param dataList
     * @param dao
     * @param methodName
     * @param <T>
     * @param <DAO>
     */
    public static <T, DAO> void exec(List<T> dataList, DAO dao, String methodName) {
        exec(dataList, dao, methodName, null);
    }

    public static <T, DAO> void exec(List<T> dataList, DAO dao, String methodName, Integer limit) {

        try {

            Class clazz = dao.getClass();
            // The method must be declared on the runtime class itself and take exactly one List.
            // Inherited methods are not found. Any error is logged and thrown, after the batches
            // before it have run.
            Method method = clazz.getDeclaredMethod(methodName, List.class);

            if (null != method) {

                // Each batch from SplitUtils.split is passed to the DAO method in one call, in
                // batch order.
                limit = null == limit ? LIMIT : limit;
                List<List<T>> splitList = SplitUtils.split(dataList, limit);

                for (List<T> list : splitList) {
                    method.invoke(dao, list);
                }
            }

        } catch (Exception e) {
            LOGGER.error("反射执行SQL出错", e);
            throw new IllegalStateException("反射执行SQL出错", e);
        }
    }

    /**
     * 反射执行List数据-SQL (带有返回值)
     *
     * @param dataList
     * @param dao
     * @param methodName
     * @param <T>
     * @param <DAO>
     * @param <R>
     * @return
     */
    public static <T, DAO, R> List<R> query(List<T> dataList, DAO dao, String methodName) {
        return query(dataList, dao, methodName, null);
    }

    public static <T, DAO, R> List<R> query(List<T> dataList, DAO dao, String methodName, Integer limit) {

        // Results of the per-batch calls are appended in batch order, so the output follows the
        // order of the input batches.
        List<R> r = Lists.newArrayListWithCapacity(LIMIT);

        try {

            Class clazz = dao.getClass();
            Method method = clazz.getDeclaredMethod(methodName, List.class);

            if (null != method) {

                limit = null == limit ? LIMIT : limit;
                List<List<T>> splitList = SplitUtils.split(dataList, limit);

                for (List<T> list : splitList) {

                    // Only List results are merged. Any exception is logged and thrown, and no
                    // partial result is returned.
                    Object tempObj = method.invoke(dao, list);

                    if (null != tempObj && (tempObj instanceof List)) {
                        r.addAll((List) tempObj);
                    }

                }
            }

        } catch (Exception e) {
            LOGGER.error("反射执行SQL出错", e);
            throw new IllegalStateException("反射执行SQL出错", e);
        }

        return r;
    }

    /**
     * List->Map
     *
     * @param dataList
     * @param keyParam
     * @param <S>
     * @param <T>
     * @return
     */
    public static <S, T> Map<S, T> list2Map(List<T> dataList, String keyParam) {

        // Keys come from the public getter named "get" plus the capitalized keyParam, found with
        // getMethod, so inherited getters also count. Elements with a null key are skipped, and on
        // a repeated key the later element wins.
        Map<S, T> r = Maps.newHashMapWithExpectedSize(dataList.size());

        for (T t : dataList) {
            Class clazz = t.getClass();
            try {

                Method method = clazz.getMethod("get" + capitalize(keyParam));
                S keyValue = (S) method.invoke(t);

                if (null != keyValue) {
                    r.put(keyValue, t);
                }

            } catch (Exception e) {
                LOGGER.error("反射设值错误", e);
                // The first reflection error stops the loop, and the map keeps only the entries
                // added before it.
                break;
            }
        }
        return r;
    }

    public static <T> List<T> removeDuplicates(List<T> list) {
        // Relies on equals and hashCode of the elements. HashSet does not keep the input order, so
        // the result's order is unspecified.
        return new ArrayList<>(new HashSet(list));
    }

    /**
     * List过滤
     *
     * @param list
     * @param filterMap
     * @param <T>
     * @return
     */
    public static <T> Collection<T> filter(List<T> list, Map<String, Object> filterMap) {

        // Collections2.filter returns a live view: the predicate runs on each iteration, and later
        // changes to the list show through. An empty filterMap keeps every element.
        Collection<T> r = Collections2.filter(list, t -> {

            Class clazz = t.getClass();

            for (String key : filterMap.keySet()) {

                try {
                    Object filterVal = filterMap.get(key);
                    // getDeclaredMethod finds only getters declared on the element's runtime
                    // class, and any lookup or call failure excludes the element. A value matches
                    // only when Objects.equals holds, so a null filter value matches only a null
                    // property.
                    Method method = clazz.getDeclaredMethod("get" + capitalize(key));

                    Object pojoVal = method.invoke(t);
                    if (!Objects.equals(filterVal, pojoVal)) {
                        return false;
                    }

                } catch (Exception e) {
                    return false;
                }
            }

            return true;
        });

        return r;
    }

    /**
     * 格式化查询List结果
     *
     * @param queryList
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> formatQueryList(List<Map<String, Object>> queryList, Class clazz) {

        // Round-trips the rows through a JSON string so that fastjson maps the column keys onto
        // the fields of clazz.
        List<T> list = JSON.parseArray(JSON.toJSONString(queryList), clazz);

        return list;
    }

    /**
     * 随机提取List中的元素
     *
     * @param dataList
     * @param <T>
     * @return
     */
    public static <T> T randEle(List<T> dataList) {
        // RandomUtils.nextInt excludes its upper bound, so each index from 0 to size-1 can be
        // picked. An empty list ends in an exception.
        return dataList.get(RandomUtils.nextInt(0, dataList.size()));
    }

    /**
     * 极速线程池生成
     *
     * @param size
     * @return
     */
    public static ExecutorService newFixedThreadPool(int size) {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool stays at size
        // threads and extra tasks wait in the queue without limit.
        return new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * double->Integer
     *
     * @param d
     * @return
     */
    public static Integer toInt(double d) {
        synchronized (INT_DF) {
            // The rounding is HALF_EVEN, so 2.5 gives 2 and 3.5 gives 4. A value outside the int
            // range makes parseInt throw NumberFormatException.
            return Integer.parseInt(INT_DF.format(d));
        }
    }

    /**
     * 数据库链接标准化
     *
     * @param url
     * @return
     */
    public static String formatUrlParam(String url) {

        String r = "";

        if (url.indexOf("mysql") > -1) {

            // A mutable copy, because URL parameters are put over the defaults.
            Map<String, Object> configMap = Maps.newHashMap(MYSQL_DEFAULT_CONFIG);

            if (url.indexOf("?") > -1) {

                String[] urlArr = url.split("\\?");
                r += urlArr[0];
                // Any "amp;" is removed first, so "&amp;" separators read as "&". A parameter
                // without "=" throws.
                String[] paramArr = urlArr[1].replaceAll("amp;", "").split("&");

                for (String paramName : paramArr) {
                    String[] valArr = paramName.split("=");
                    configMap.put(valArr[0], valArr[1]);
                }
            } else {
                r = url;
            }

            List<String> paramList = Lists.newArrayListWithCapacity(configMap.size());
            // The defaults are copied into a HashMap, so the parameter order in the output follows
            // hash order, not the order in the input URL.
            for (String key : configMap.keySet()) {
                paramList.add(key + "=" + configMap.get(key));
            }

            r += "?" + Joiner.on("&").join(paramList);

        } else {
            r = url;
        }

        return r;
    }

    /**
     * 列表数据全组合
     *
     * @param dataList
     * @return
     */
    public static List<List<String>> permuteAndCombine(List<String> dataList) {

        List<List<String>> r = Lists.newArrayListWithExpectedSize(200);

        // Sizes run from the whole list down to 1, so longer combinations come first. Each
        // combination that Combination.of yields is copied into its own list, and an empty input
        // gives an empty result.
        for (int size = dataList.size(); size > 0; size--) {

            Combination.of(dataList, size).forEach(combList -> {
                r.add(Lists.newArrayList(combList));
            });
        }

        return r;
    }

    /**
     * 遍历所有组合
     *
     * @param rawList
     * @return
     */
    public static List<List<String>> range(List<String> rawList) {
        int size = rawList.size();
        // Each i from 1 to 2^size - 1 is a bit mask that selects the elements whose bit j is set.
        // For example, ["b","a"] gives ["b"], ["a"], ["a","b"]. The int shift limits this to lists
        // of fewer than 31 elements.
        int nbit = 1 << size;
        List<List<String>> r = Lists.newArrayListWithExpectedSize(nbit);

        for (int i = 0; i < nbit; i++) {
            List<String> tempList = Lists.newArrayListWithExpectedSize(size);
            for (int j = 0; j < size; j++) {
                int tmp = 1 << j;
                if ((tmp & i) != 0) {
                    tempList.add(rawList.get(j));
                }
            }
            // Mask 0 is the empty subset and is skipped. Each subset is sorted in natural order,
            // so the element order inside it does not depend on the input order.
            if (tempList.size() > 0) {
                Collections.sort(tempList);
                r.add(tempList);
            }
        }
        return r;
    }

    public static <V, T> void put(V key, T t, Map<V, List<T>> dataMap) {

        List<T> tempList;

        // Groups values by key: an existing list is appended in place, and a new key gets a
        // one-element list.
        if (dataMap.containsKey(key)) {
            tempList = dataMap.get(key);
        } else {
            tempList = Lists.newArrayListWithExpectedSize(1);
        }

        tempList.add(t);
        dataMap.put(key, tempList);

    }

    /**
     * 处理regex中的特殊字符
     *
     * @param rawStr
     * @return
     */
    public static String formatRegex(String rawStr) {

        String r = rawStr;

        // The contains check looks at the original string, but each replacement builds on the
        // result so far. For example, "a.b" becomes a\.b, which a regex then matches literally.
        for (String key : SPECIFIC_SYMBOL) {
            if (rawStr.contains(key)) {
                r = r.replace(key, "\\" + key);
            }
        }

        return r;

    }

    /**
     * 关闭流
     *
     * @param autoCloseable
     */
    public static void closeQuietly(AutoCloseable autoCloseable) {
        try {
            // A null argument is ignored and any exception from close is swallowed, so it can run
            // in finally blocks. readFile2List and readResource2List call it again after readLines
            // has already closed the stream.
            if (null != autoCloseable)
                autoCloseable.close();
        } catch (Exception e) {

        }
    }

    public static List<String> readLines(InputStream is) {

        List<String> r = Lists.newArrayListWithExpectedSize(1);

        try {
            // Decodes with the platform default charset. The stream is closed in every case, and
            // an IOException gives an empty list after logging.
            r = IOUtils.readLines(is, Charset.defaultCharset());

        } catch (IOException e) {
            LOGGER.error("文件读取错误", e);
        } finally {
            ToolUtils.closeQuietly(is);
        }

        return r;
    }

    /**
     * jar包执行时候，手动指点相应的resource目录
     *
     * @param clazz
     * @return
     */
    public static String resBasePath(Class clazz) {
        // The classpath root as a URL path, which is not URL-decoded; for example, a space appears
        // as %20.
        return clazz.getResource("/").getPath();
    }

    /**
     * jar包执行时候，手动指点相应的resource目录
     *
     * @return
     */
    public static String sysBasePath() {
        // The JVM's working directory, always ending with the platform file separator.
        return System.getProperty("user.dir") + File.separator;
    }

    /**
     * Hash a string to a SHA-256 hex digest
     *
     * @param rawStr
     * @return
     */
    public static String md5HashCode32(String rawStr) {
        String r = "";

        try {
            byte[] bytes = rawStr.getBytes("UTF-8");
            // digest() also resets MD_INSTANCE, so each call starts from an empty state. The shared
            // instance is used by one thread at a time.
            byte[] digestBytes;
            synchronized (MD_INSTANCE) {
                MD_INSTANCE.update(bytes);
                digestBytes = MD_INSTANCE.digest();
            }

            StringBuffer hexVal = new StringBuffer();
            int val = 0;

            // Each byte is masked to 0–255 and printed as two hex digits, with a leading zero
            // below 16. SHA-256 yields 32 bytes, so the result has 64 characters.
            for (int i = 0; i < digestBytes.length; i++) {

                val = digestBytes[i] & 0xff;

                if (val < 16) {
                    hexVal.append("0");
                }

                hexVal.append(Integer.toHexString(val));

            }
            return hexVal.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when UTF-8 encoding fails, and then the result is the empty string.
        return r;

    }

}
