/*
 * Expands batch-OR conditions into SQL text. formatBatchOr groups conditions whose parameter is a
 * quoted, dotted reference by their expression. It then reads the named collection from the
 * parameter data as a JSON list of maps and writes one copy of the expression per element, joined
 * with OR. isBatchOrExpression checks whether each space-separated token of an expression fits
 * that quoted, dotted form.
 */
package com.privetro.utils.sqlparser.utils.extra;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.privetro.utils.ToolUtils;
import com.privetro.utils.sqlparser.domain.Condition;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class BatchOrUtils {

	private static final String DOT = ".";

	/**
	 * Returns a map from each grouped expression to its expanded text, so expressions without a
	 * quoted dotted parameter never appear in it. Example: expression "name = 'users.name'" with
	 * users = [{"name":"a"},{"name":"b"}] gives "(name = 'a' OR name = 'b')".
	 */
	public static Map<String, String> formatBatchOr(List<Condition> condList, Map<String, String> paramData) {
		Map<String, String> result = Maps.newHashMapWithExpectedSize(condList.size());
		Map<String, List<Condition>> batchOrMap = Maps.newHashMapWithExpectedSize(condList.size());

		String expression = "";
		// 将批量OR的表达式分组
		for (Condition condition : condList) {
			String param = condition.getParam();
			// 这里的表达式必然是相同的
			expression = condition.getExpression();
			if (param.indexOf(DOT) > -1 && param.indexOf("'") > -1) {// 如果单引号参数中存在了[.]号，就归入批量OR查询集合中
				ToolUtils.put(expression, condition, batchOrMap);
			}
		}

		// 构造批量OR查询内容
		if (batchOrMap.size() > 0) {
			for (String expStr : batchOrMap.keySet()) {
				String listParam = "";// 集合参数的名称
				expression = expStr;
				List<Condition> batchOrCondList = batchOrMap.get(expStr);

				List<String> paramNameList = Lists.newArrayListWithCapacity(batchOrCondList.size());// 集合属性名称列表
				// 遍历
				for (Condition condition : batchOrCondList) {
					String param = condition.getParam();
					if (StringUtils.isBlank(expression)) {
						expression = condition.getExpression();
					}
					// FIXME 这里预判参数一定是符合条件的，所以不在做错误信息预报
					if (StringUtils.isBlank(param)) {
						param = batchOrCondList.get(0).getParam();
					}
					// Keeps the text between the first and last quote, so 'users.name' becomes
					// users.name, then splits it at the dot into the collection name and the
					// property name; the collection name comes from the first condition of the
					// group.
					param = param.substring(param.indexOf("'") + 1,
							param.lastIndexOf("'"));// 去除单引号
					String[] strArr = param.split(ToolUtils.formatRegex(DOT));
					if (StringUtils.isBlank(listParam)) {
						listParam = strArr[0].trim();
					}
					paramNameList.add(strArr[1].trim());
				}

				String paramValue = paramData.get(listParam);
				// 没有集合参数时去掉该条件
				if (StringUtils.isBlank(paramValue)) {
					result.put(expression, "");
					continue;
				}

				List<Map<String, Object>> valueList = JSON.parseObject(paramValue, List.class);
				List<String> sqlList = Lists.newArrayListWithCapacity(valueList.size());
				for (Map<String, Object> valueMap : valueList) {
					String sql = expression;
					for (String paramName : paramNameList) {
						String tempStr = MapUtils.getString(valueMap, paramName, "");
						// 值位于单引号内，转义其中的单引号
						tempStr = tempStr.replace("'", "''");
						// Replaces the bare reference users.name, leaving the surrounding quotes
						// of the expression around the substituted value; a property missing from
						// the element becomes an empty string.
						sql = sql.replace(listParam + DOT + paramName, tempStr);
					}
					if (StringUtils.isNotBlank(sql)) {
						sqlList.add(sql);
					}
				}

				// An empty JSON list yields "()".
				result.put(expression, "(" + Joiner.on(" OR ").join(sqlList)
						+ ")");

			}
		}

		return result;
	}

	/**
	 * 判断给出的表达式是不是批量OR的格式内容
	 */
	public static boolean isBatchOrExpression(String expressionStr) {
		boolean result = true;
		List<String> expressionList = Splitter.on(" ").trimResults().splitToList(expressionStr);
		for (String exp : expressionList) {// 【..]这种格式表达式，认为是错误的
			// Counts quotes and dots by how much shorter the token gets when they are removed. A
			// token passes only with no quotes, or with exactly two quotes and one dot, so 'x.y'
			// passes and 'x' fails.
			int singleQuoteCnt = exp.length() - exp.replaceAll("'", "").length();

			int dotCnt = exp.length() - exp.replaceAll(ToolUtils.formatRegex(DOT), "").length();

			if (singleQuoteCnt == 0 || (singleQuoteCnt == 2 && dotCnt == 1)) {

			} else {
				result = false;
			}
		}

		return result;
	}

}
