/*
 * Turns a stored, parameterized SELECT into a ready-to-run SQL string. The public formatSqlValue
 * looks up the statement text and data-source type by key and detects Oracle or MySQL from the
 * connection URL. It parses the WHERE conditions with JSqlParser into Condition objects and reads
 * column types from CommonCache for the tables it finds. Each quoted placeholder is then replaced
 * by a value rendered by column and condition type, and a condition whose value is blank is cut
 * out together with its AND/OR or WHERE. Paging is applied last. The replacement works on text, so
 * it only hits conditions whose parser rendering appears verbatim in the keyword-normalized SQL.
 */
package com.privetro.utils.sqlparser.utils;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.privetro.utils.ToolUtils;
import com.privetro.utils.sqlparser.cache.CommonCache;
import com.privetro.utils.sqlparser.domain.Condition;
import com.privetro.utils.sqlparser.domain.SqlContent;
import com.privetro.utils.sqlparser.enums.ColumnType;
import com.privetro.utils.sqlparser.enums.CondType;
import com.privetro.utils.sqlparser.enums.DbType;
import com.privetro.utils.sqlparser.format.DateFormatter;
import com.privetro.utils.sqlparser.format.LimitFormatter;
import com.privetro.utils.sqlparser.utils.extra.BatchOrUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class SqlParserUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(SqlParserUtils.class);

	private static final String DOT = ".";
	private static final String AND = "AND";
	private static final String OR = "OR";
	// 执行SQL原字段名
	private static final String EXEC_SQL = "execSql";

	/**
	 * EXEC_SQL and DS_TYPE must equal the column aliases in queryConfig's SELECT, because the
	 * returned row map is read by these keys.
	 */
	private static final String DS_TYPE = "dsType";
	// 关键字
	private static final List<String> SQL_KEY_WORDS = Arrays.asList(OR, AND, "LIKE");

	/**
	 * Null parameter values are skipped, so they behave like blank values and remove their
	 * condition. Every other value is passed on as its toString text.
	 */
	public static String formatSqlValue(JdbcTemplate jdbcTemplate, String key, Map<String, Object> paramMap) {
		// This stays null when the URL is neither Oracle nor MySQL or the connection fails;
		// quoting then only doubles single quotes.
		DbType dbType = dbType(jdbcTemplate);
		// 查询key对应的sql
		Map<String, Object> queryConfigMap = queryConfig(jdbcTemplate, key);
		String rawSql = MapUtils.getString(queryConfigMap, EXEC_SQL);
		String dsType = MapUtils.getString(queryConfigMap, DS_TYPE);
		/**
		 * 格式化sql
		 */
		List<Condition> condList = Lists.newArrayListWithExpectedSize(100);
		SqlContent sqlContent = new SqlContent();
		// On a parse error this only logs, so sqlContent and condList stay empty and no
		// placeholder is replaced.
		parseCondList(rawSql, sqlContent, condList);
		// 获取字段类型
		Map<String, ColumnType> dataTypeMap = dataTypeMap(sqlContent, dsType);
		// 参数值
		Map<String, String> paramData = Maps.newHashMapWithExpectedSize(paramMap.size());
		for (String paramName : paramMap.keySet()) {
			Object tempObj = paramMap.get(paramName);
			if (null != tempObj) {
				paramData.put(paramName, tempObj.toString());
			}
		}
		String formatSql = formatSqlValue(rawSql, condList, paramData, dataTypeMap, dbType);
		return formatSql;
	}

	/**
	 * 格式化sql,根据列类型加上单引号
	 * 
	 * @param paramData 参数值
	 * @param tableInfo 表信息
	 */
	public static String formatSqlValue(String rawSql, List<Condition> condList, Map<String, String> paramData, Map<String, ColumnType> tableInfo, DbType dbType) {
		// AND, OR and LIKE are uppercased first so that replace can match AND/OR with
		// case-sensitive checks. A param counts as a placeholder only if it has no dot and
		// contains a single quote, so references like e.id and bare numbers are left as written.
		String r = foramtSql(rawSql);
		Map<String, String> replaceMap = Maps.newHashMapWithExpectedSize(condList.size());
		for (Condition condition : condList) {
			String column = condition.getColumn();
			String param = condition.getParam();
			CondType condType = condition.getCondType();
			String expression = condition.getExpression();
			// 假如不是表e.ticket_num形式且是单引号参数,处理单值; 数字等字面量不动
			if (param.indexOf(DOT) < 0 && param.indexOf("'") > -1) {
				// The name is the text between the first and last quote: "'name'" gives name, and
				// an IN list "('ids')" gives ids.
				String paramName = param.substring(param.indexOf("'")+ 1, param.lastIndexOf("'"));
				String paramValue = paramData.get(paramName);
				if (StringUtils.isNotBlank(paramValue)) {
					ColumnType columnType = tableInfo.get(column);
					// 参数类型
					List<String> clauseList = Splitter.on(" ").trimResults().splitToList(expression);
					// Drops the column and operator tokens, so the pattern is everything after the
					// second space-separated token: "T.NAME = 'name'" gives "'name'", and "T.ID IN
					// ('ids')" gives "('ids')".
					clauseList = clauseList.subList(2, clauseList.size());
					String paramPattern = Joiner.on(" ").join(clauseList);
					String formatParamValue = formatParamValue(columnType, condType, dbType, paramPattern, paramValue);
					replaceMap.put(paramPattern, formatParamValue);
				}else{
					// A blank or missing value maps the whole condition text to "", which replace
					// treats as removing that condition.
					replaceMap.put(expression, "");
				}
			}
			// 处理batch_or
			Map<String,String> batchOrFormatMap = BatchOrUtils.formatBatchOr(condList, paramData);
			// batch_or results go into the same map, and an entry with an existing key overwrites
			// the earlier one.
			replaceMap.putAll(batchOrFormatMap);
		}
		// HashMap order is unspecified, so if one key is contained in another, the output depends
		// on which is replaced first. Each key replaces all of its occurrences.
		for (String expKey : replaceMap.keySet()) {
				r = replace(r, expKey, replaceMap.get(expKey));
		}
		// 处理分页
		r = LimitFormatter.format(dbType,r,paramData);
		return r;
	}

	/**
	 * queryForMap expects exactly one row, so a name that matches no row or several rows throws.
	 */
	public static Map<String, Object> queryConfig(JdbcTemplate jdbcTemplate, String key) {
		String querySql = "SELECT EXEC_SQL AS execSql, DS_TYPE AS dsType FROM SYS_DAO WHERE NAME = ?";
		Map<String, Object> queryMap = jdbcTemplate.queryForMap(querySql, key);
		return queryMap;
	}

	/**
	 * Merges the column-type maps of every table found in the statement and its set-operation
	 * branches. Names missing from the cache add nothing, and for a shared column name the table
	 * later in the list wins.
	 */
	private static Map<String, ColumnType> dataTypeMap(SqlContent sqlContent, String dsType) {
		Map<String, ColumnType> r = Maps.newHashMapWithExpectedSize(50);
		Map<String, Map<String, ColumnType>> tableInfoMap = CommonCache.COLUMN_INFO_MAP.get(dsType);
		// 获取表名,递归
		List<String> tableNameList = Lists.newArrayListWithExpectedSize(10);
		tableNameList(sqlContent, tableNameList);
		for (String tableName : tableNameList) {
			if (tableInfoMap.containsKey(tableName)) {
				r.putAll(tableInfoMap.get(tableName));
			}
		}
		return r;
	}

	/**
	 * Depth-first: a level's own table is added before those of its branches.
	 */
	private static void tableNameList(SqlContent sqlContent, List<String> tableNames) {
		String tableName = sqlContent.getTable();
		if (StringUtils.isNotBlank(tableName)) {
			tableNames.add(tableName);
		}
		List<SqlContent> subSqlList = sqlContent.getSubSql();
		for (SqlContent content : subSqlList) {
			tableNameList(content, tableNames);
		}
	}

	/**
	 * Only SELECT statements are supported, since the parse result is cast to Select.
	 */
	public static void parseCondList(String rawSql, SqlContent sqlContent, List<Condition> condList) {
		try {
			Statement statement = CCJSqlParserUtil.parse(rawSql);
			Select select = (Select) statement;
			SelectBody selectBody = select.getSelectBody();
			parse(condList, sqlContent, selectBody);
			// Then appends each level's where conditions, branches before their parent.
			readCondList(condList, sqlContent);
		} catch (JSQLParserException e) {
			LOGGER.error("sql格式化错误", e);
		}
	}

	/**
	 * 解析select
	 */
	public static void parse(List<Condition> condList, SqlContent sqlContent, SelectBody selectBody) {
		// 单层
		if (selectBody instanceof PlainSelect) {
			// For a FROM subquery, parsing recurses with the same SqlContent, so the inner table
			// and any inner alias overwrite the outer values.
			PlainSelect plainSelect = (PlainSelect) selectBody;
			// 列
			List<SelectItem> selectItemList = plainSelect.getSelectItems();
			// Lists.transform returns a lazy view, so the strings are recomputed on each access.
			List<String> tempList = Lists.transform(selectItemList, selectItem -> selectItem.toString().toUpperCase());
			sqlContent.setSelectColumns(tempList);
			// 条件
			Expression whereExpression = plainSelect.getWhere();
			parseExpression(condList, whereExpression);
			// whereConds holds the same list object that collects conditions for the whole
			// statement, not a per-level copy.
			sqlContent.setWhereConds(condList);
			FromItem fromItem = plainSelect.getFromItem();
			// 别名
			Alias alias = fromItem.getAlias();
			if (null != alias) {
				sqlContent.setAlias(alias.getName());
			}
			if (fromItem instanceof Table) {
				Table table = (Table) fromItem;
				sqlContent.setTable(table.getName());
			} else if (fromItem instanceof SubSelect) {
				SubSelect subSelect = (SubSelect) fromItem;
				parse(condList, sqlContent, subSelect.getSelectBody());
			}
		} else if (selectBody instanceof SetOperationList) {
			SetOperationList setOperationList = (SetOperationList) selectBody;
			List<SelectBody> selectBodyList = setOperationList.getSelects();
			List<SqlContent> contentList = Lists.newArrayListWithExpectedSize(selectBodyList.size());
			for (SelectBody sBody : selectBodyList) {
				SqlContent content = new SqlContent();
				parse(condList, content, sBody);
				contentList.add(content);
			}
			sqlContent.setSubSql(contentList);
		}
	}

	private static void readCondList(List<Condition> condList, SqlContent sqlContent) {
		List<SqlContent> sqlContentList = sqlContent.getSubSql();
		for (SqlContent sContent : sqlContentList) {
			readCondList(condList, sContent);
		}
		condList.addAll(sqlContent.getWhereConds());
	}

	/**
	 * A statement without WHERE passes null here, which matches no branch and adds nothing.
	 */
	private static void parseExpression(List<Condition> condList, Expression expression) {
		parseExpression(condList, expression, "");
	}

	private static void parseExpression(List<Condition> condList, Expression expression, String expressionStr) {
		if (expression instanceof Parenthesis) {
			Parenthesis expressionObj = (Parenthesis) expression;
			expression = expressionObj.getExpression();
			boolean isBatchOrExp = BatchOrUtils.isBatchOrExpression(expression.toString());
			// batch_or
			if (isBatchOrExp) {
				// For a batch_or group, the whole parenthesized text becomes the expression of
				// each comparison found inside it, so a blank value removes the entire group.
				parseExpression(condList, expression, expressionObj.toString());
			} else {
				parseExpression(condList, expression, expressionStr);
			}
		} else if (expression instanceof AndExpression) {
			AndExpression expressionObj = (AndExpression) expression;
			Expression rightExpression = expressionObj.getRightExpression();
			// The right side is visited before the left, so "A = 'a' AND B = 'b'" appends B's
			// condition before A's.
			parseExpression(condList, rightExpression, expressionStr);
			Expression leftExpression = expressionObj.getLeftExpression();
			parseExpression(condList, leftExpression, expressionStr);
		} else {
			// Other node types such as OR, BETWEEN or IS NULL produce no Condition here.
			parseNormalExpression(condList, expression, expressionStr);
		}
	}

	/**
	 * IN conditions always keep their own text as the expression, even inside a batch_or group.
	 * The other comparisons take the inherited group text when it is non-blank.
	 */
	private static void parseNormalExpression(List<Condition> condList, Expression expression, String expressionStr) {
		if (expression instanceof InExpression) {
			InExpression expressionObj = (InExpression) expression;
			Expression leftExpression = expressionObj.getLeftExpression();
			ItemsList itemsList = expressionObj.getRightItemsList();
			condList.add(new Condition(CondType.IN, leftExpression.toString(), itemsList.toString(), expressionObj.toString()));
		} else if (expression instanceof EqualsTo) {
			EqualsTo expressionObj = (EqualsTo) expression;
			Expression rightExpression = expressionObj.getRightExpression();
			Expression leftExpression = expressionObj.getLeftExpression();
			String keyWord = StringUtils.isNotBlank(expressionStr) ? expressionStr : expressionObj.toString();
			condList.add(new Condition(CondType.EQUALS, leftExpression.toString(), rightExpression.toString(), keyWord));
		} else if (expression instanceof GreaterThanEquals) {
			GreaterThanEquals expressionObj = (GreaterThanEquals) expression;
			Expression rightExpression = expressionObj.getRightExpression();
			Expression leftExpression = expressionObj.getLeftExpression();
			String keyWord = StringUtils.isNotBlank(expressionStr) ? expressionStr : expressionObj.toString();
			condList.add(new Condition(CondType.GREATER_EQUALS, leftExpression.toString(), rightExpression.toString(), keyWord));
		} else if (expression instanceof GreaterThan) {
			GreaterThan expressionObj = (GreaterThan) expression;
			Expression rightExpression = expressionObj.getRightExpression();
			Expression leftExpression = expressionObj.getLeftExpression();
			String keyWord = StringUtils.isNotBlank(expressionStr) ? expressionStr : expressionObj.toString();
			condList.add(new Condition(CondType.GRERTER, leftExpression.toString(), rightExpression.toString(), keyWord));
		} else if (expression instanceof MinorThanEquals) {
			MinorThanEquals expressionObj = (MinorThanEquals) expression;
			Expression rightExpression = expressionObj.getRightExpression();
			Expression leftExpression = expressionObj.getLeftExpression();
			String keyWord = StringUtils.isNotBlank(expressionStr) ? expressionStr : expressionObj.toString();
			condList.add(new Condition(CondType.LESS_EQUALS, leftExpression.toString(), rightExpression.toString(), keyWord));
		} else if (expression instanceof MinorThan) {
			MinorThan expressionObj = (MinorThan) expression;
			Expression rightExpression = expressionObj.getRightExpression();
			Expression leftExpression = expressionObj.getLeftExpression();
			String keyWord = StringUtils.isNotBlank(expressionStr) ? expressionStr : expressionObj.toString();
			condList.add(new Condition(CondType.LESS, leftExpression.toString(), rightExpression.toString(), keyWord));
		} else if (expression instanceof LikeExpression) {
			LikeExpression expressionObj = (LikeExpression) expression;
			Expression rightExpression = expressionObj.getRightExpression();
			Expression leftExpression = expressionObj.getLeftExpression();
			String keyWord = StringUtils.isNotBlank(expressionStr) ? expressionStr : expressionObj.toString();
			condList.add(new Condition(CondType.LIKE, leftExpression.toString(), rightExpression.toString(), keyWord));
		}
	}

	private static String foramtSql(String rawSql) {
		// Splitting is on single spaces and each token is trimmed, so newlines or tabs at token
		// edges are dropped. A keyword glued to other characters, as in "(and", keeps its case.
		List<String> rawSqlList = Splitter.on(" ").trimResults().splitToList(rawSql);
		rawSqlList = Lists.transform(rawSqlList, sql -> {
			if (SQL_KEY_WORDS.indexOf(sql.toUpperCase()) > -1) {
				return sql.toUpperCase();
			}
			return sql;
		});
		return Joiner.on(" ").join(rawSqlList);
	}

	/**
	 * 格式化参数值(根据字段类型)
	 */
	private static String formatParamValue(ColumnType columnType, CondType condType, DbType dbType, String paramPattern, String paramValue) {
		// Column type is checked before condition type, so a LIKE on a NUMBER column gets no "%".
		// A column missing from tableInfo (null) falls through to the condition type.
		String r = "";
		if (ColumnType.DATE.equals(columnType)) {
			r = DateFormatter.format(dbType, paramValue, paramPattern);
		} else if (ColumnType.NUMBER.equals(columnType)) {
			// "42" stays 42, while "4a" becomes '4a'.
			r = NumberUtils.isNumber(paramValue) ? paramValue : quoteLiteral(dbType, paramValue);
		} else if (CondType.LIKE.equals(condType)) {
			// Prefix match: Bob becomes 'Bob%'.
			r = quoteLiteral(dbType, paramValue + "%");
		} else if (CondType.IN.equals(condType)) {
			// The value is read as a JSON array: [1,"a"] gives (1,'a'). An empty or unparsable
			// value leaves "", which removes the condition.
			List<Object> paramValueList = parseToList(paramValue);
			if (paramValueList.size() > 0) {
				List<String> itemList = Lists.transform(paramValueList, item -> formatInItem(dbType, item));
				r = "(" + Joiner.on(",").join(itemList) + ")";
			}
		} else {
			r = quoteLiteral(dbType, paramValue);
		}
		return r;
	}

	/**
	 * Single quotes are always doubled, so O'Brien becomes 'O''Brien'. For MySQL, backslashes are
	 * doubled first, since MySQL treats them as escapes inside string literals.
	 */
	private static String quoteLiteral(DbType dbType, String value) {
		String escaped = value;
		if (DbType.MYSQL.equals(dbType)) {
			escaped = escaped.replace("\\", "\\\\");
		}
		escaped = escaped.replace("'", "''");
		return "'" + escaped + "'";
	}

	/**
	 * A null item becomes the text null and is quoted as 'null'.
	 */
	private static String formatInItem(DbType dbType, Object item) {
		if (item instanceof Number || item instanceof Boolean) {
			return item.toString();
		}
		String value = String.valueOf(item);
		if (NumberUtils.isNumber(value)) {
			return value;
		}
		// One pair of surrounding quotes is stripped, so 'a' and a both render as 'a'.
		if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
			value = value.substring(1, value.length() - 1);
		}
		return quoteLiteral(dbType, value);
	}

	/**
	 * 替换; 值为空时去掉条件及其前面的AND/OR, 前面没有时去掉后面的AND/OR, 都没有时去掉WHERE
	 */
	private static String replace(String rawSql, String paramPattern, String paramValue) {
		// A non-blank value replaces every occurrence of the pattern. A blank value removes it:
		// "WHERE A = 1 AND B = 'b'" splits into "WHERE A = 1 AND" and "", the trailing AND is cut,
		// and the result is "WHERE A = 1 ".
		List<String> splitList = Splitter.on(paramPattern).splitToList(rawSql);
		if (StringUtils.isNotBlank(paramValue)) {
			return Joiner.on(paramValue).join(splitList);
		}
		// Pieces are trimmed so the keyword checks ignore the spaces around the removed text. They
		// are copied into an ArrayList because set() is called on them.
		List<String> formatList = Lists.newArrayList(Lists.transform(splitList, String::trim));
		for (int i = 1; i < formatList.size(); i++) {
			String before = formatList.get(i - 1);
			String after = formatList.get(i);
			String keyWord = before.endsWith(AND) ? AND : before.endsWith(OR) ? OR : "";
			if (StringUtils.isNotEmpty(keyWord)) {
				formatList.set(i - 1, before.substring(0, before.lastIndexOf(keyWord)));
			} else if (after.startsWith(AND + " ") || after.startsWith(OR + " ")) {
				// "WHERE B = 'b' AND A = 1" leaves the piece "AND A = 1", which becomes " A = 1".
				// The kept leading space stops it from gluing to WHERE when the pieces are joined
				// with "".
				formatList.set(i, after.substring(after.indexOf(" ")));
			} else if (StringUtils.endsWithIgnoreCase(before, "WHERE")) {
				// The removed condition was the only one, so WHERE itself is dropped.
				formatList.set(i - 1, before.substring(0, before.length() - "WHERE".length()));
			}
		}
		return Joiner.on("").join(formatList);
	}

	private static List<Object> parseToList(String paramValue) {
		// Stays the returned empty list when parseArray throws.
		List<Object> o = Lists.newArrayListWithExpectedSize(1);
		try {
			o = JSON.parseArray(paramValue);
		} catch (Exception e) {
			LOGGER.error("集合类参数转化错误", e);
		}
		return o;
	}

	/**
	 * 关系型数据库类型 oracle/mysql
	 */
	public static DbType dbType(JdbcTemplate jdbcTemplate) {
		// A connection is borrowed only to read its URL and is closed by try-with-resources.
		DbType r = null;
		try (Connection connection = jdbcTemplate.getDataSource().getConnection()) {
			String url = connection.getMetaData().getURL();
			String dbType = ToolUtils.dbType(url);
			if ("oracle".equalsIgnoreCase(dbType)) {
				r = DbType.ORACLE;
			} else if ("mysql".equalsIgnoreCase(dbType)) {
				r = DbType.MYSQL;
			}
		} catch (SQLException e) {
			LOGGER.error("数据库连接错误", e);

		}
		return r;
	}
}
