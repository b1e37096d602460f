/*
 * Static helpers that turn parsed expression items into Elasticsearch query pieces. Most build
 * JSON strings from ExpItem elements, while the range builders return a RangeQueryBuilder. Literal
 * elements keep their quotes, so the helpers detect them by quote characters and strip the first
 * and last character. The bool must and should builders expect each element to be a full JSON
 * query, while must_not expects a field name on the left.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.exp.Operator;
import com.selnotix.kmss.third.ftsearch.mapping.ExpItem;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.RangeQueryBuilder;

public abstract class ExpBuilderUtils {
	
	public static boolean isStringExpElem(String expElem){
		// Counts as a string literal if it starts with a single quote or contains a double quote
		// anywhere.
		if(expElem.startsWith("'") || expElem.contains("\"")){
			return true;
		}
		return false;
	}
	
	/**
	 * 字符型字面值（两端为双引号或单引号）写成JSON字符串，值中的引号、反斜杠等按JSON转义，如："a"b" 写成 "a\"b"；其它原样返回
	 */
	public static String toJsonString(String expElem){
		// The length check stops a lone quote from being read as an empty literal; 'abc' becomes
		// "abc".
		if(expElem.length() > 1 && (expElem.startsWith("\"") && expElem.endsWith("\"")
				|| expElem.startsWith("'") && expElem.endsWith("'"))){
			return "\"" + StringEscapeUtils.escapeJson(expElem.substring(1, expElem.length()-1)) + "\"";
		}
		return expElem;
	}
	
	/**
	 * Tries Integer, then Long, then Float, returning the first that parses: "5" gives Integer 5,
	 * "3000000000" gives Long, "1.5" gives Float, "abc" gives null.
	 */
	public static Object string2Number(String s){		
		Object obj = null;
		try {
			obj = Integer.valueOf(s);
		} catch (NumberFormatException e) {
			try {
				obj = Long.valueOf(s);
			} catch (NumberFormatException e1) {
				try {
					obj = Float.valueOf(s);
				} catch (NumberFormatException e2) {
					
				}
			}
		}	
		return obj;
	}
	
	public static boolean isPrefix(String s){
		// Drops the first and last characters, so s needs at least two; 'ab*' counts as a prefix,
		// while '*ab*' is a wildcard instead.
		String t = s.substring(1, s.length()-1);
		if(t.endsWith("*") && !t.startsWith("*")){
			return true;
		}
		return false;
	}
	
	public static boolean isWildCard(String s){
		String t = s.substring(1, s.length()-1);
		if(t.endsWith("*") && t.startsWith("*")){
			return true;
		}
		return false;
	}	
	
	public static boolean isMultiElem(String expElem){
		return expElem.contains(","); 
	}
	
	//日期范围查询，目前与普通范围查询相同
	public static QueryBuilder buildDateRangeQueryContent(Operator op, String left, String right){
		return buildRangeQueryContent(op, left, right);
	}
		
	public static QueryBuilder buildRangeQueryContent(Operator op, String left, String right){				
		RangeQueryBuilder r = new RangeQueryBuilder(left);
		final Object rv;
		// A quoted bound keeps its inner text as a string without unescaping; otherwise it must
		// parse as a number or the method throws. With op GT, left age and right 18, the range on
		// age gets gt Integer 18.
		if(isStringExpElem(right)){
			rv = right.substring(1, right.length()-1);
		}else{
			rv = string2Number(right);
		}
		if(rv == null){
			throw new OneSearchRTException("范围(Range)值无法解析：" + right);
		}
		
		if(op == Operator.GE){
			r.gte(rv);
		}else if(op == Operator.GT){
			r.gt(rv);
		}else if(op == Operator.LE){
			r.lte(rv);
		}else if(op == Operator.LT){
			r.lt(rv);
		}else{
			throw new OneSearchRTException("操作符不是范围(Range)操作符：" + op.getToken());
		}		
		return r;
	}
	
	/**
	 * Both elements are inserted as they are, with no escaping.
	 */
	public static String buildBoolMustQueryContent(Operator op, ExpItem left, ExpItem right){
		return "{ \"bool\" : { \"must\" : [" 		
				+ left.getElem() + "," 
				+ right.getElem() + "]" 
				+ "}"+		
				"}";
	}
	
	public static String buildBoolMustNotQueryContent(Operator op, ExpItem left, ExpItem right){
		// Here right is a value literal wrapped in a term query on the left field, e.g. status and
		// 'x' give must_not [{"term":{"status":"x"}}].
		return "{ \"bool\" : { \"must_not\" : ["
							+ "{\"term\":{\""+left.getElem()+"\":" + toJsonString(right.getElem()) + "}}"
				+ "]" + "}" + "}";
	}

	public static String buildBoolShouldQueryContent(Operator op, ExpItem left, ExpItem right){
		return "{ \"bool\" : { \"should\" : [" 		
				+ left.getElem() + "," 
				+ right.getElem() + "]" 
				+ "}"+		
				"}";
	}
	
	/**
	 * Joins the elements with commas inside one should array, and an empty list gives an empty
	 * array; the must_not and must builders below follow the same pattern.
	 */
	public static String buildBoolQueryShouldPartContent(List<ExpItem> items){
		String exp = "{ \"should\" : [";
		for(int i = 0; i < items.size(); i++){
			exp += items.get(i).getElem();
			if(i != items.size()-1){
				exp += ",";		
			}
		}
		exp += "]" + "}";
		
		return exp;
	}
	
	public static String buildBoolQueryMustNotPartContent(List<ExpItem> items){
		String exp = "{ \"must_not\" : [";
		for(int i = 0; i < items.size(); i++){
			exp += items.get(i).getElem();
			if(i != items.size()-1){
				exp += ",";		
			}
		}
		exp += "]" + "}";
		
		return exp;
	}
	
	public static String buildBoolQueryMustPartContent(List<ExpItem> items){
		String exp = "{ \"must\" : [";
		for(int i = 0; i < items.size(); i++){
			exp += items.get(i).getElem();
			if(i != items.size()-1){
				exp += ",";		
			}
		}
		exp += "]" + "}";
		
		return exp;
	}
	
	public static String buildBoolQueryContent(String must, String should, String mustNot){
		StringBuilder sb = new StringBuilder();

		// Null parts are skipped and the rest are joined by commas in must, should, must_not
		// order.
		if(must != null){
			sb.append(must);
		}
		if(should != null){
			sb.append((sb.length() > 0) ? ("," + should) : should);
		}	
		if(mustNot != null){
			sb.append((sb.length() > 0) ? ("," + mustNot) : mustNot);
		}	
		
		return "{ \"bool\" : " + sb.toString() + "}";
	}
	
	public static String buildTermOrTermsQueryContent(Operator op, ExpItem left, ExpItem right){
		// A comma anywhere in the value switches to terms; both forms are built before the choice,
		// so the element needs at least two characters.
		String type = isMultiElem(right.getElem()) ? "terms" : "term";
		
		String part1 = toJsonString(right.getElem());
		// For terms, the first and last characters are dropped and single quotes become double
		// quotes, so ('a','b') becomes ["a","b"] with minimum_match 1.
		String part2 = "[" + right.getElem().substring(1, right.getElem().length()-1).replaceAll("'", "\"") + "]," 
				+ "\"minimum_match\" : 1";
		
		String part = type.equals("term") ? part1 : part2;
		String exp = "{ \"" + type + "\" : {" 
					+ "\""+left.getElem()+"\" : " + part 			
					+ "}" + "}";
		
		return exp;
	}
	
	public static String buildPrefixQueryContent(Operator op, ExpItem left, ExpItem right){
		// Stars are removed before quoting, so 'ab*' becomes "ab".
		String rs = toJsonString(right.getElem().replace("*", ""));
		return "{ \"prefix\" : { \"" + left.getElem() + "\" : "+rs+"}" + "}";
	}
	
	public static String buildWildCardQueryContent(Operator op, ExpItem left, ExpItem right, Float boost){
		// The stars stay in the value, and a null boost is written as 1.0.
		return "{ \"wildcard\" : { \"" + left.getElem() + "\" : { \"value\" : " + toJsonString(right.getElem()) +
	              " , \"boost\" : " + (boost == null ? "1.0" : boost.toString()) + "}}"+
				"}";
	}	
	
	public static String buildQuery_StringQueryContent(Operator op, String analyzer, ExpItem left, ExpItem right, Float boost){
		
		String query = right.getElem();
		if(query != null){
			// Each single space becomes ||, so a b becomes a||b and two spaces give four bars.
			query = query.replaceAll(" ", "||");
		}
		query = StringEscapeUtils.escapeJson(query);
		
		String near = "0.5";
		String over = "2.0";
		String synonym_factor = "15";//同义词的boost设置上
	    
		// Missing keys keep the defaults 0.5, 2.0 and 15; any exception while loading the config
		// is swallowed.
		try{
			Map map = OnesearchConfigUtil.loadOnesearchConfig();
			String vnear = (String) map.get("kmss.onesearch.config.near");
			if(null != vnear){
				near = vnear;
			}
			String vover = (String) map.get("kmss.onesearch.config.over");
			if(null != vover){
				over = vover;
			}
			String vsynonym_factor = (String) map.get("kmss.onesearch.config.synonym.factor");
			if(null != vsynonym_factor){
				synonym_factor = vsynonym_factor;
			}
		}catch(Exception e){
		}	
	
		String text = "{ \"query_string\" : { \"default_field\" : \"" + left.getElem() +"\", "
					+ "\"query\" : " + "\"" + query + "\"" 
					+ "," + "\"analyzer\" : " + "\"" + analyzer + "\"" 
					+ "," + "\"boost\" : " + (boost == null ? "1.0" : boost.toString())													
					+ "," + "\"near\" : " + near
					+ "," + "\"over\" : " + over 
					+ "," + "\"synonym_factor\" : " + synonym_factor + "" +
						"}" +
					"}";
		
		// Without a leading or trailing star in the raw element, a text_phrase clause with slop
		// "0" on the unsplit text is added under bool should; no disable_coord is set.
		if(right.getElem()!=null && !right.getElem().startsWith("*") && !right.getElem().endsWith("*")){
			String phrase = "{\"text_phrase\" : {\"" + left.getElem() + "\" : {"
					+ "\"query\" : \"" + StringEscapeUtils.escapeJson(right.getElem()) + "\","
					+ "\"analyzer\" : \"" + analyzer + "\","
					+ "\"slop\" : \"" + 0 + 
					"\"," + "\"boost\" : " + (boost == null ? "1.0" : boost.toString())
					+ "}" +
					"}" +
					"}";
			return "{" + "\"bool\": " + "{" + "\"should\": [" + text + "," + phrase + "]" 
			+ "}" + "}";
		}
		return text;
	}

}
