/*
 * Builds HikariCP connection pools and Spring JdbcTemplates over them, and at class load creates
 * sysJdbcTemplate from the system.jdbc.url, user and password entries of application.yml. The
 * short initDataSource overloads fill in the class defaults and delegate to the nine-argument one.
 * queryForList turns each result row into an object of the given class through a JSON round trip,
 * and connCheck reports whether a plain DriverManager connection opens.
 */
package com.privetro.utils;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcUtils.class);

    //系统库所使用的jdbcTemplate
    public static JdbcTemplate sysJdbcTemplate;

    private static final String connectionTestQuery = "SELECT 1 FROM DUAL";

    private static final Integer maximumPoolSize = 10;

    private static final Integer minimumIdle = 1;

    /**
     * Hikari times are in milliseconds: 2,000,000 ms is about 33 minutes before a pooled
     * connection is retired.
     */
    private static final Integer maxLifetime = 2000000;

    //连接超时时常
    private static final Integer connectionTimeout = 30000;

    //空闲超时时常
    private static final Integer idleTimeout = 30000;

    static {

        // Each PropUtils.read call parses application.yml again, so these three lines read the
        // file three times.
        String url = PropUtils.read("system.jdbc.url");
        String user = PropUtils.read("system.jdbc.user");
        String password = PropUtils.read("system.jdbc.password");

        sysJdbcTemplate = jdbcTemplate(url, user, password);
    }

    /**
     * 初始化数据源，默认最大连接池数量
     * @param url
     * @param user
     * @param password
     * @return
     */
    public static DataSource initDataSource(String url, String user, String password) {
        return initDataSource(url, user, password, connectionTestQuery, maximumPoolSize, maxLifetime, minimumIdle, connectionTimeout, idleTimeout);
    }

    /**
     * 初始化数据源，指定最大池连接数量
     * @param url
     * @param user
     * @param password
     * @param poolSize
     * @return
     */
    public static DataSource initDataSource(String url, String user, String password, int poolSize) {
        return initDataSource(url, user, password, connectionTestQuery, poolSize, maxLifetime, minimumIdle, connectionTimeout, idleTimeout);
    }

    /**
     * 初始化数据源
     **/
    public static DataSource initDataSource(String url, String user, String password, String connectionTestQuery,
                                            int maximumPoolSize, long maxLifetime, int minimumIdle,
                                            long connectionTimeout, long idleTimeout) {

        String formatUrl = ToolUtils.formatUrlParam(url);

        // The driver class name is chosen from the formatted URL, so it is derived after
        // formatUrlParam runs.
        String driverClassName = ToolUtils.driverClassName(formatUrl);

        HikariConfig config = new HikariConfig();

        config.setJdbcUrl(formatUrl);
        config.setUsername(user);
        config.setPassword(password);
        config.setDriverClassName(driverClassName);
        config.setConnectionTestQuery(connectionTestQuery);
        config.setMaximumPoolSize(maximumPoolSize);
        config.setMaxLifetime(maxLifetime);

        config.setMinimumIdle(minimumIdle);
        config.setConnectionTimeout(connectionTimeout);
        config.setIdleTimeout(idleTimeout);

        // Each call builds a new, separate pool owned by the caller.
        DataSource dataSource = new HikariDataSource(config);

        return dataSource;
    }

    public static JdbcTemplate jdbcTemplate(String url, String user, String password) {
        String formatUrl = ToolUtils.formatUrlParam(url);

        return new JdbcTemplate(initDataSource(formatUrl, user, password));
    }

    public static JdbcTemplate singleJdbcTemplate(String url, String user, String password) {
        String formatUrl = ToolUtils.formatUrlParam(url);

        // Same as jdbcTemplate but with a pool capped at one connection.
        return new JdbcTemplate(initDataSource(formatUrl, user, password, 1));
    }

    /**
     * 查询sql匹配结果，并转换为clazz类型对象列表
     * @param jdbcTemplate
     * @param sql
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> queryForList(JdbcTemplate jdbcTemplate, String sql, Class<T> clazz) {

        List<T> r = Lists.newArrayListWithExpectedSize(1);

        List<Map<String, Object>> queryList = jdbcTemplate.queryForList(sql);

        // An empty result returns the empty list created above.
        if (queryList.size() > 0) {

            try {

                // Lists.transform returns a lazy view, so each row is converted, through a JSON
                // string, whenever its element is read rather than once here.
                r = Lists.transform(queryList, row -> JSON.parseObject(JSON.toJSONString(row), clazz));

            } catch (Exception e) {
                LOGGER.error("查询数据转换错误", e);
            }

        }

        return r;
    }

    /**
     * 连接校验
     * @param user
     * @param password
     * @param url
     * @return
     */
    public static R connCheck(String user, String password, String url) {
        // Starts as success; setErrMsg switches success to false and stores the exception message
        // as msg.
        R r = R.success();
        Connection conn = null;

        try {
            // Uses DriverManager directly, without a pool and without formatUrlParam, and the
            // finally block closes the connection as soon as it opens.
            conn = DriverManager.getConnection(url, user, password);
        } catch (Exception e) {
            r.setErrMsg(e.getMessage());
        } finally {
            ToolUtils.closeQuietly(conn);
        }

        return r;
    }
}
