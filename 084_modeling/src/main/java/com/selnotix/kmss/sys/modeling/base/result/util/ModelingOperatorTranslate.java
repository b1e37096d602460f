/*
 * Translates filter operators among three spellings: short codes such as "eq", placeholder
 * expressions such as "!{equal}", and SQL-style symbols such as "=" or "like". Three static maps
 * hold the pairs and are filled by their getters on first access. toOperator turns codes or
 * expressions into symbols, while toAbridge and toExpression go the other way through a two-way
 * map or a reverse scan. getLogicExpression chains these to build "property op value" text, with
 * "bt" yielding a range.
 */
package com.selnotix.kmss.sys.modeling.base.result.util;

import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 运算符转换类
 *
 */
public class ModelingOperatorTranslate {
	//范围, 缩写
	private static Map<String, String> abridgeMap = new HashMap<String,String>();
	//例: [1,2] 等于
	public static String ABRIDGE_EQ = "eq";
	//例: [1,2] 小于
	public static String ABRIDGE_LT = "lt";
	//例: [1,2] 大于
	public static String ABRIDGE_GT = "gt";
	//例: [1,2] 小于等于
	public static String ABRIDGE_LE = "le";
	//例: [1,2] 大于等于
	public static String ABRIDGE_GE = "ge";
	//例: [1,2] 大于等于1 小于等于2
	public static String ABRIDGE_BT = "bt";
	//例: [a] like
	public static String ABRIDGE_LIKE = "%!{value}%";
	
	/**
	 * Maps each short code to its symbol. "bt" has no entry, so toOperator("bt") returns "bt"
	 * unchanged. The LIKE key is the "%!{value}%" pattern, mapped to "like".
	 */
	public static Map getAbridgeMap() {
		if (abridgeMap.isEmpty()) {
			abridgeMap.put(ABRIDGE_EQ, OPERATE_EQ);
			abridgeMap.put(ABRIDGE_LT, OPERATE_LT);
			abridgeMap.put(ABRIDGE_GT, OPERATE_GT);
			abridgeMap.put(ABRIDGE_LE, OPERATE_LE);
			abridgeMap.put(ABRIDGE_GE, OPERATE_GE);
			abridgeMap.put(ABRIDGE_LIKE, OPERATE_LIKE);
		}
		return abridgeMap;
	}
	
	
	private static Map<String, String> expressMap = new HashMap<String,String>();
	public static String EXPRESS_EQ = "!{equal}";
	public static String EXPRESS_LIKE = "!{contain}";
	public static String EXPRESS_NOT_LIKE = "!{notContain}";
	public static String EXPRESS_LT = "!{less}";
	public static String EXPRESS_GT = "!{more}";
	public static String EXPRESS_LE = "!{lessEqual}";
	public static String EXPRESS_GE = "!{moreEqual}";
	public static String EXPRESS_LT2 = "!{less2}";
	public static String EXPRESS_GT2 = "!{more2}";
	public static String EXPRESS_LE2 = "!{lessEqual2}";
	public static String EXPRESS_GE2 = "!{moreEqual2}";
	public static String EXPRESS_NE = "!{notequal}";

	/**
	 * The "2" variants map to the same symbols as the plain ones, so "!{less}" and "!{less2}" both
	 * give "<".
	 */
	public static Map<String, String> getExpressMap() {
		if (expressMap.isEmpty()) {
			expressMap.put(EXPRESS_EQ, OPERATE_EQ);
			expressMap.put(EXPRESS_LIKE, OPERATE_LIKE);
			expressMap.put(EXPRESS_NOT_LIKE, OPERATE_NOT_LIKE);
			expressMap.put(EXPRESS_LT, OPERATE_LT);
			expressMap.put(EXPRESS_GT, OPERATE_GT);
			expressMap.put(EXPRESS_LE, OPERATE_LE);
			expressMap.put(EXPRESS_GE, OPERATE_GE);
			expressMap.put(EXPRESS_LT2, OPERATE_LT);
			expressMap.put(EXPRESS_GT2, OPERATE_GT);
			expressMap.put(EXPRESS_LE2, OPERATE_LE);
			expressMap.put(EXPRESS_GE2, OPERATE_GE);
			expressMap.put(EXPRESS_NE, OPERATE_NE);
		}
		return expressMap;
	}

	/**
	 * 逻辑运算符和统计运算符映射
	 */
	public static String OPERATE_EQ = "=";
	public static String OPERATE_LIKE = "like";
	public static String OPERATE_NOT_LIKE = "not like";
	public static String OPERATE_LT = "<";
	public static String OPERATE_GT = ">";
	public static String OPERATE_LE = "<=";
	public static String OPERATE_GE = ">=";
	public static String OPERATE_NE = "!=";

	private static Map expAndAbrMap = new HashMap();

	/**
	 * Codes map back only to the plain expressions, never the "2" ones, and NOT_LIKE and NE have
	 * no entry at all.
	 */
	public static Map getExpAndAbrMap(){
		//表达式与缩写的双向对应关系，一个方法即可获得多种运算符
		if (expAndAbrMap.isEmpty()) {
			expAndAbrMap.put(EXPRESS_EQ, ABRIDGE_EQ);
			expAndAbrMap.put(EXPRESS_LIKE, ABRIDGE_LIKE);
			expAndAbrMap.put(EXPRESS_LT, ABRIDGE_LT);
			expAndAbrMap.put(EXPRESS_GT, ABRIDGE_GT);
			expAndAbrMap.put(EXPRESS_LE, ABRIDGE_LE);
			expAndAbrMap.put(EXPRESS_GE, ABRIDGE_GE);

			expAndAbrMap.put(EXPRESS_LT2, ABRIDGE_LT);
			expAndAbrMap.put(EXPRESS_GT2, ABRIDGE_GT);
			expAndAbrMap.put(EXPRESS_LE2, ABRIDGE_LE);
			expAndAbrMap.put(EXPRESS_GE2, ABRIDGE_GE);

			expAndAbrMap.put(ABRIDGE_EQ, EXPRESS_EQ);
			expAndAbrMap.put(ABRIDGE_LT, EXPRESS_LT);
			expAndAbrMap.put(ABRIDGE_GT, EXPRESS_GT);
			expAndAbrMap.put(ABRIDGE_LE, EXPRESS_LE);
			expAndAbrMap.put(ABRIDGE_GE, EXPRESS_GE);
			expAndAbrMap.put(ABRIDGE_LIKE, EXPRESS_LIKE);

		}
		return expAndAbrMap;
	}

	/**
	 * 转换统计运算符
	 * 
	 * @param operator
	 * @return
	 */
	public static String toOperator(String operator) {
		// Null or empty input comes back as given.
		if (StringUtil.isNull(operator)) {
			return operator;
		}
		// Expressions are checked before codes, and anything else, e.g. "bt" or "=", is returned
		// unchanged.
		if (getExpressMap().containsKey(operator)) {
			return expressMap.get(operator);
		}else if(getAbridgeMap().containsKey(operator)){
			return abridgeMap.get(operator);
		}else{
			return operator;
		}
	}


	public static String toAbridge(String operator) {
		String retOperator = operator;
		// Because the map is two-way, an expression gives a code ("!{less2}" -> "lt") but a code
		// gives an expression ("eq" -> "!{equal}").
		if(getExpAndAbrMap().containsKey(operator)){
			retOperator=(String)expAndAbrMap.get(operator);
		}else{
			// Fills the map first, since the loop reads the field directly. The scan turns a
			// symbol into its code, e.g. "<=" -> "le", and the symbols here are unique, so at most
			// one key matches.
			getAbridgeMap();
			for(Map.Entry<String, String> entry : abridgeMap.entrySet()){
				String value = entry.getValue();
				if(value.equals(operator)){
					retOperator = entry.getKey();
					break;
				}
			}
		}
		return retOperator;
	}

	public static String toExpression(String operator) {
		String retOperator = operator;
		if(getExpAndAbrMap().containsKey(operator)){
			retOperator=(String)expAndAbrMap.get(operator);
		}else{
			// Symbols repeat in this map ("<" has two keys), so which expression is returned
			// depends on HashMap iteration order.
			for(Map.Entry<String, String> entry : getExpressMap().entrySet()){
				String value = entry.getValue();
				if(value.equals(operator)){
					retOperator = entry.getKey();
					break;
				}
			}
		}
		return retOperator;
	}

	/**
	 * 生成逻辑表达式
	 * 
	 * @param property
	 *            属性名
	 * @param type
	 *            逻辑操作符
	 * @param value1
	 *            值1
	 * @param value2
	 *            值2
	 * @return 逻辑表达式
	 */
	public static String getLogicExpression(String property, String type, String value1, String value2) {
		StringBuilder sb = new StringBuilder();
		// Only "!"-prefixed expressions are turned into codes here. For example, "!{moreEqual}"
		// becomes "ge" and later ">=", while "!{notequal}" has no code, stays as is, and
		// toOperator gives "!=".
		if(type != null && type.startsWith("!")) {
			type = toAbridge(type);
		}
		if(StringUtil.isNull(type)) { return null; }
		/** 缩写, 例: [1,2] */
		if (ABRIDGE_BT.equals(type)) {
			// With property "age", value1 "1" and value2 "2", the result is "age>=1 and age<=2".
			// With only value2 it is "age<=2", and with neither it is an empty string.
			if (StringUtil.isNotNull(value1)) {
				sb.append(property).append(">=").append(value1);
				if (StringUtil.isNotNull(value2)) {
					sb.append(" and ").append(property).append("<=").append(value2);
				}
			} else {
				if (StringUtil.isNotNull(value2)) {
					sb.append(property).append("<=").append(value2);
				}
			}
		} else {
			// Property, symbol and value1 are joined with no separators, and value2 is unused. For
			// example, "age", "lt" and "5" give "age<5".
			type = toOperator(type);
			sb.append(property).append(type).append(value1);
		}
		return sb.toString();
	}
	
}
