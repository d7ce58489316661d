/*
 * Describes one level of a parsed SELECT: the table alias, the select item texts, the conditions
 * and any nested SqlContent entries. setData reads a PlainSelect whose FROM item is a subquery and
 * returns the body of that subquery, so a caller can walk down nested views one level per call.
 */
package com.privetro.utils.sqlparser.domain;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * 解析的SQL实体类
 */
@Data
public class SqlContent {

	private String table;

	private String alias;

	private List<String> selectColumns = Lists.newArrayListWithExpectedSize(1);

	private List<Condition> whereConds = Lists.newArrayListWithExpectedSize(1);

	private List<SqlContent> subSql = Lists.newArrayListWithExpectedSize(1);

	public SelectBody setData(SelectBody selectBody) {
		PlainSelect plainSelect = (PlainSelect) selectBody;

		// 设置查询的字段信息
		List<SelectItem> selectItems = plainSelect.getSelectItems();
		// Guava's transform returns a live view that calls toString on each access, not a copied
		// list.
		List<String> selectColumnList = Lists.transform(selectItems, selectItem -> {
			return selectItem.toString();
		});
		this.setSelectColumns(selectColumnList);

		// 设置关联的表信息，目前仅仅支持单表操作的场景，都是针对表的视图操作
		SubSelect subSelect = (SubSelect) plainSelect.getFromItem();
		this.setTable(subSelect.getAlias().getName());

		return subSelect.getSelectBody();
	}

}
