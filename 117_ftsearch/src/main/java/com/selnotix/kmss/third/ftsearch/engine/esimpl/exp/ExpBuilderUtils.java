package com.selnotix.kmss.third.ftsearch.engine.esimpl.exp;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.exp.Operator;
import com.selnotix.kmss.third.ftsearch.mapping.ExpItem;

import org.apache.commons.lang3.StringEscapeUtils;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.RangeQueryBuilder;

/**
 * 从表达式解析树中生成最终在搜索引擎中使用的表达式工具类
 */
public abstract class ExpBuilderUtils {

	/**
	 * 判断表达式元素是否为字符型字面值的表达式元素，如："'abc"
	 * @param expElem
	 * @return
	 */
	public static boolean isStringExpElem(String expElem) {
		if (expElem.startsWith("'") || expElem.contains("\"")) {
			return true;
		}
		return false;
	}

	/**
	 * 字符型字面值（两端为双引号或单引号）写成JSON字符串，值中的引号、反斜杠等按JSON转义，如："a"b" 写成 "a\"b"；其它原样返回
	 * @param expElem
	 * @return
	 */
	public static String toJsonString(String expElem) {
		if (expElem.length() > 1 && (expElem.startsWith("\"") && expElem.endsWith("\"")
				|| expElem.startsWith("'") && expElem.endsWith("'"))) {
			return "\"" + StringEscapeUtils.escapeJson(expElem.substring(1, expElem.length() - 1)) + "\"";
		}
		return expElem;
	}

	/**
	 * 将字符尝试转化为数字
	 * @param s
	 * @return
	 */
	public static Object string2Number(String s) {
		Object obj = null;
		try {
			obj = Integer.valueOf(s);
			return obj;
		} catch (NumberFormatException e) {
		}
		
		try {
			obj = Long.valueOf(s);
			return obj;
		} catch (NumberFormatException e) {
		}
		
		try {
			obj = Float.valueOf(s);
			return obj;
		} catch (NumberFormatException e) {
		}
		
		return obj;
	}
	
	/**
	 * 判断给定的字符串是否包含通配符
	 * @param s
	 * @return
	 */
	public static boolean isWildCard(String s) {
		if (s.contains("*") || s.contains("?")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断检索式元素是否多值元素，如："ID,User","'a','b','c'"
	 * @param expElem
	 * @return
	 */
	public static boolean isMultiElem(String expElem) {
		if (expElem.contains(",")) {
			return true;
		}
		return false;
	}

	/**
	 * 创建Range型查询表达式，如： {"range" : {"ESTASK_ID" : { "gt" : 20 } } }
	 * @param op
	 * @param left
	 * @param right
	 * @return
	 */
	public static QueryBuilder buildRangeQueryContent(Operator op, String left, String right) {
		RangeQueryBuilder r = new RangeQueryBuilder(left);
		
		Object rv;
		if (isStringExpElem(right)) {
			rv = right.substring(1, right.length() - 1);
		} else {
			rv = string2Number(right);
			if (rv == null) {
				throw new OneSearchRTException("范围(Range)操作的值不是数字："+right);
			}
		}

		if (op == Operator.GE) {
			r.gte(rv);
		} else if (op == Operator.GT) {
			r.gt(rv);
		} else if (op == Operator.LE) {
			r.lte(rv);
		} else if (op == Operator.LT) {
			r.lt(rv);
		} else {
			throw new OneSearchRTException("操作符不是范围(Range)操作符："+op.getToken());
		}

		return r;
	}

	/**
	 * 创建bool/must型检索式，如：{"bool": {"must" : [{ "term" : {"ESTASK.ESTASK_ID" : 1} }, { "term" : {"ESTASK.ESTASK_NAME" : "a"} }]}}
	 * @param op
	 * @param left
	 * @param right
	 * @return
	 */
	public static String buildBoolMustQueryContent(Operator op, ExpItem left, ExpItem right) {
		return "{ \"bool\" : " +
				"{ \"must\" : ["+
					left.getElem()+","+
					right.getElem()+"]"+
				"}"+
			"}";
	}

	/**
	 * 创建bool/should型检索式，如：{"bool": {"should" : [{ "term" : {"ESTASK.ESTASK_ID" : 1} }, { "term" : {"ESTASK.ESTASK_ID" : 2} }	]}}
	 * @param op
	 * @param left
	 * @param right
	 * @return
	 */
	public static String buildBoolShouldQueryContent(Operator op, ExpItem left, ExpItem right) {
		return "{ \"bool\" : " +
				"{ \"should\" : ["+
					left.getElem()+","+
					right.getElem()+"]"+
				"}"+
			"}";
	}

	/**
	 * 创建term/terms型查询，如：
	 * { "term" : {"user" : "kimchy" } }
	 * { "terms" : {"user" : ["kimchy","tom"], "minimum_match" : 1 } }
	 * @param op
	 * @param left
	 * @param right
	 * @return
	 */
	public static String buildTermOrTermsQueryContent(Operator op, ExpItem left, ExpItem right) {
		String type = isMultiElem(right.getElem())?("terms"):("term");
		String part1 = toJsonString(right.getElem());
		String part2 = "[" + right.getElem().substring(1,right.getElem().length()-1).replaceAll("'","\"") + "],"+
				"\"minimum_match\" : 1";

		String part = type.equals("term")?(part1):(part2);
		return "{ \"" + type + "\" : {"+
				"\"" + left.getElem()+"\" : "+part+"}"+
			"}";
	}
	
	/**
	 * 创建前缀型查询，如：{ "prefix" : { "user" : "ki" } }
	 * @param op
	 * @param left
	 * @param right
	 * @return
	 */
	public static String buildPrefixQueryContent(Operator op, ExpItem left, ExpItem right) {
		String re = right.getElem();
		int star = re.lastIndexOf('*');
		String rs = star < 0 ? re : re.substring(0, star) + re.substring(star + 1);
		return "{ \"prefix\" : { "+
				"\"" + left.getElem()+"\" : "+toJsonString(rs)+"}"+
			"}";
	}

	/**
	 * 创建包含通配符的查询，如：{ "wildcard" : { "user" : "ki*" } }
	 * @param op
	 * @param left
	 * @param right
	 * @return
	 */
	public static String buildWildCardQueryContent(Operator op, ExpItem left, ExpItem right) {
		return "{ \"wildcard\" : { "+
				"\"" + left.getElem()+"\" : "+toJsonString(right.getElem())+"}"+
			"}";
	}

	/**
	 * 创建基于查询字符串的查询，如：
	 * {"query_string" : {"default_field" : "content","query" : "this AND that OR thus"} }
	 * @param op
	 * @param left
	 * @param right
	 * @return
	 */
	public static String buildQuery_StringQueryContent(Operator op, ExpItem left, ExpItem right) {
		return "{ \"query_string\" : { " +
				"\"default_field\" : \"" + left.getElem()+"\", " +
				"\"query\" : "+toJsonString(right.getElem())+"}"+
			"}";
	}
}
