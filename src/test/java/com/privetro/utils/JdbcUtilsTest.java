/*
 * Runs against a live database reached through the URL in the settings with the backend account,
 * so that server must be up. Covers bean queries, the connection check and pool sizing.
 */
package com.privetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaxxer.hikari.HikariDataSource;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Against the local MariaDB that application.yml points at.
 */
public class JdbcUtilsTest {

    private static final String URL = PropUtils.read("system.jdbc.url");

    @Test
    public void sysJdbcTemplateQueriesIntoBeans() {
        JdbcTemplate jdbcTemplate = JdbcUtils.sysJdbcTemplate;
        // Dropping the table first makes each run start from an empty table.
        jdbcTemplate.execute("DROP TABLE IF EXISTS jdbc_item");
        jdbcTemplate.execute("CREATE TABLE jdbc_item (id INT, name VARCHAR(20))");
        // Rows are inserted out of id order so that the result proves the ORDER BY sorts them.
        jdbcTemplate.update("INSERT INTO jdbc_item VALUES (?, ?), (?, ?)", 2, "b", 1, "a");

        // The id and name columns fill Item's id and name properties.
        List<ToolUtilsTest.Item> items = JdbcUtils.queryForList(jdbcTemplate, "SELECT id, name FROM jdbc_item ORDER BY id", ToolUtilsTest.Item.class);
        assertEquals(Arrays.asList("1a", "2b"), items.stream().map(i -> i.getId() + i.getName()).collect(Collectors.toList()));
        assertTrue(JdbcUtils.queryForList(jdbcTemplate, "SELECT id, name FROM jdbc_item WHERE id > 5", ToolUtilsTest.Item.class).isEmpty());
    }

    @Test
    public void connCheckReportsBadCredentials() {
        // connCheck reports through R rather than throwing.
        assertTrue(JdbcUtils.connCheck("backend", "backend", URL).isSuccess());
        R r = JdbcUtils.connCheck("backend", "wrong", URL);
        assertFalse(r.isSuccess());
        // The failure message carries the server's own access-denied text.
        assertTrue(r.getErrorMsg().toString().contains("Access denied"));
    }

    @Test
    public void poolsAreSizedAndUseTheFormattedUrl() {
        HikariDataSource single = (HikariDataSource) JdbcUtils.singleJdbcTemplate(URL, "backend", "backend").getDataSource();
        HikariDataSource pooled = (HikariDataSource) JdbcUtils.initDataSource(URL, "backend", "backend");
        HikariDataSource sized = (HikariDataSource) JdbcUtils.initDataSource(URL, "backend", "backend", 3);
        try {
            assertEquals(1, single.getMaximumPoolSize());
            // Without a size the pool holds at most 10 connections, while the single template's
            // pool holds 1.
            assertEquals(10, pooled.getMaximumPoolSize());
            assertEquals(3, sized.getMaximumPoolSize());
            // The pool's URL gains useSSL=false, although the settings URL has no parameters.
            assertTrue(pooled.getJdbcUrl().contains("useSSL=false"));
            assertEquals(Integer.valueOf(1), new JdbcTemplate(single).queryForObject("SELECT 1 FROM DUAL", Integer.class));
        } finally {
            single.close();
            pooled.close();
            sized.close();
        }
    }
}
