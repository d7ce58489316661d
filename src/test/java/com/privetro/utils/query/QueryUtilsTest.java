/*
 * Checks QueryUtils against tk.mybatis Example criteria. Request values in a map, described by
 * ParamInfo entries, become SQL conditions, start and limit become a PageHelper page, and format
 * turns beans into maps of display values. The conditions helper renders each criterion as text so
 * whole lists can be compared.
 */
package com.privetro.utils.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.privetro.utils.MyDateUtils;
import com.privetro.utils.query.domain.FormatInfo;
import com.privetro.utils.query.domain.ParamInfo;
import com.privetro.utils.query.enums.FormatType;
import com.privetro.utils.query.enums.QueryType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import tk.mybatis.mapper.entity.Config;
import tk.mybatis.mapper.entity.Example;
import tk.mybatis.mapper.mapperhelper.EntityHelper;

public class QueryUtilsTest {

    /**
     * Order is the entity the criteria are built for, and its properties name the columns the
     * conditions use.
     */
    public static class Order {
        private Long id;
        private String customer;
        private String code;
        private Integer amount;
        private Date created;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getCustomer() {
            return customer;
        }

        public void setCustomer(String customer) {
            this.customer = customer;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public Integer getAmount() {
            return amount;
        }

        public void setAmount(Integer amount) {
            this.amount = amount;
        }

        public Date getCreated() {
            return created;
        }

        public void setCreated(Date created) {
            this.created = created;
        }
    }

    @BeforeClass
    public static void registerEntity() {
        // EntityHelper must know Order's columns before any Example of it is built.
        EntityHelper.initEntityNameMap(Order.class, new Config());
    }

    @After
    public void clearPage() {
        // PageHelper keeps the page in a thread-local, so it is cleared after each test to keep
        // one test's paging out of the next.
        PageHelper.clearPage();
    }

    private static List<String> conditions(Map<String, Object> paramMap, ParamInfo... configs) {
        Example.Criteria criteria = new Example(Order.class).createCriteria();
        QueryUtils.setParamValue(criteria, paramMap, Arrays.asList(configs));
        // Whitespace is collapsed and the value is appended unless the criterion takes none, for
        // example customer like %an%.
        return criteria.getCriteria().stream()
                .map(c -> c.getCondition().trim().replaceAll("\\s+", " ") + (c.isNoValue() ? "" : " " + c.getValue()))
                .collect(Collectors.toList());
    }

    @Test
    public void requestParametersBecomeCriteriaAndPaging() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("customer", "an");
        paramMap.put("minAmount", "1");
        paramMap.put("maxAmount", "3");
        paramMap.put("code", " ");
        paramMap.put("start", "10");
        paramMap.put("limit", "5");

        // WFZ wraps the value in % on both sides, the min and max pair gives >= 1 and < 3, and the
        // blank code value adds nothing.
        assertEquals(Arrays.asList("customer like %an%", "amount >= 1", "amount < 3"),
                conditions(paramMap, new ParamInfo("customer", QueryType.WFZ),
                        new ParamInfo("amount", "minAmount", "maxAmount", Integer.class),
                        new ParamInfo("code", QueryType.FZ)));

        Page<Object> page = PageHelper.getLocalPage();
        // start 10 and limit 5 become start row 10 and page size 5.
        assertEquals(10, page.getStartRow());
        assertEquals(5, page.getPageSize());
    }

    @Test
    public void eachQueryTypeAddsItsCondition() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("customer", "ann");
        paramMap.put("code", "A1");
        paramMap.put("id", "7");
        paramMap.put("ids", Arrays.asList(1L, 2L));
        paramMap.put("none", new ArrayList<>());
        paramMap.put("min", "2");

        // Trace: plain equality for customer, FZ appends % only, 7 is converted to Long, a list
        // gives in, and an empty list adds nothing. The amount range with only min set and no type
        // also adds nothing here.
        assertEquals(Arrays.asList("customer = ann", "code like A1%", "id = 7", "id in [1, 2]"),
                conditions(paramMap, new ParamInfo("customer"), new ParamInfo("code", QueryType.FZ),
                        new ParamInfo("id", Long.class), new ParamInfo("id", "ids"),
                        new ParamInfo("amount", "none"), new ParamInfo("amount", "min", "max")));
        // Without start and limit, no page is set.
        assertNull(PageHelper.getLocalPage());

        paramMap.put("id", "seven");
        // A value that will not convert to Integer drops the condition instead of throwing.
        assertTrue(conditions(paramMap, new ParamInfo("id", Integer.class)).isEmpty());
    }

    @Test
    public void formatRendersAmountsAndDates() {
        Order order = new Order();
        order.setAmount(1234);
        order.setCustomer("ann");
        order.setCreated(MyDateUtils.parse("2024-01-02 03:04:05"));

        List<Map<String, Object>> rows = QueryUtils.format(Arrays.asList(order, new Order()), Arrays.asList(
                new FormatInfo("amount", FormatType.AMT), new FormatInfo("created", FormatType.DATE),
                new FormatInfo("customer", FormatType.RENDER)));

        // AMT gives two decimal places.
        assertEquals("1234.00", rows.get(0).get("amount"));
        assertEquals("2024-01-02 03:04:05", rows.get(0).get("created"));
        assertEquals("ann", rows.get(0).get("customer"));
        assertTrue(rows.get(1).containsKey("amount"));
        // A null property still gets its key, with a null value.
        assertNull(rows.get(1).get("amount"));
        // Empty input gives an empty list.
        assertEquals(Collections.emptyList(), QueryUtils.format(Collections.emptyList(), Collections.emptyList()));
    }
}
