/*
 * Turns one search field object into an Elasticsearch query DSL fragment held as a JSON string.
 * fieldBuild picks a builder from the field's class and query type; the private builders escape
 * the text with JSON rules and splice it into fixed templates. A boost at or below zero is written
 * as 1.0, and in filter mode the term, prefix and range forms leave boost out. The query_string
 * form reads tuning values from the onesearch config on every call.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.third.ftsearch.core.NormalSearchField;
import com.selnotix.kmss.third.ftsearch.core.RangeSearchField;
import com.selnotix.kmss.third.ftsearch.core.SearchField;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class DslBuilderUtils {
	
	private final static String analyzerName = "whitespace"; //默认的查询分词器
	
	public static String fieldBuild(SearchField searchField, boolean isFilter){		
		/*
		 * 解析从前台封装的对象并分别调用不同的DSL构造函数
		 */
		String queryAnalizer = analyzerName;
		// A field's own analyzer replaces whitespace, but only the QUERY_STRING form passes it on.
		if(null != searchField.getAnalyzer()){
			queryAnalizer = searchField.getAnalyzer();
		}
		
		if(searchField instanceof NormalSearchField){
			SearchField.QueryType queryType = searchField.getQueryType();
			NormalSearchField nsField = (NormalSearchField)searchField;
			if(queryType == SearchField.QueryType.TERM){  //es 默认的term搜索只支持整个词搜索，即不从分词角度进行搜索
				return buildTerm(nsField.getField(), nsField.getText(), nsField.getBoost(), isFilter);
			}else if(queryType == SearchField.QueryType.QUERY_STRING){
				return buildQueryString(nsField.getField(), nsField.getText(), queryAnalizer, nsField.getBoost());	
			}else if(queryType == SearchField.QueryType.WILDCARD){
				return buildWildcard(nsField.getField(), nsField.getText(), nsField.getBoost());
			}else if(queryType == SearchField.QueryType.PREFIX){
				return buildPrefix(nsField.getField(), nsField.getText(), nsField.getBoost(), isFilter);
			}			
		}else if(searchField instanceof RangeSearchField){
			RangeSearchField rsField = (RangeSearchField)searchField;
			return buildRange(rsField.getField(), rsField.getFrom(), rsField.getTo(), rsField.isIncludeLower(), rsField.isIncludeUpper(), rsField.getBoost(), isFilter);	
		}
		
		// Reached for a NormalSearchField whose query type is none of the four handled above, or
		// for any other SearchField class; the caller then gets null.
		return null;
	}		
	
	/**
	 * Builds a term query on the whole value, e.g. field title, text a"b, boost 2.0, not filter
	 * gives {"term" : {"title" : {"value":"a\"b","boost":2.0}}}.
	 */
	private static String buildTerm(String field, String text, float boost, boolean isFilter){
		text = StringEscapeUtils.escapeJson(text);
		String exp = "{\"term\" : {\"" + field + "\" : {\"value\":\"" + text + "\"";
	
		if(!isFilter){
			exp += ",\"boost\":" + (boost <= 0 ? "1.0" : boost);
		}
		exp += "}}}";
		return exp;
	}
	
	private static String buildPrefix(String field, String text, float boost, boolean isFilter){	
		text = StringEscapeUtils.escapeJson(text);
		if(!isFilter){
			return "{ \"prefix\" : {\"" + field + "\" : {\"value\":\""+ text + "\",\"boost\":" + (boost <= 0 ? "1.0" : boost) + "}}}";
		}
		// The filter form uses the short field-to-value syntax and carries no boost.
		return "{\"prefix\" : {\"" + field + "\" : \"" + text + "\" }}";
	}
	
	private static String buildWildcard(String field, String text, float boost){
		text = StringEscapeUtils.escapeJson(text);
		// The text is wrapped in stars on both sides, so abc becomes *abc* and matches any value
		// containing abc; isFilter is not taken here, so boost is always written.
		String exp = "{\"wildcard\":{\"" + field + "\":{\"value\":\"*" + text + "*\"";
		exp += ",\"boost\":" + (boost <= 0 ? "1.0" : boost);
		exp += "}}}";
		return exp;
	}
	
	/**
	 * Both bounds are written as JSON strings, and a null bound is written as JSON null.
	 */
	private static String buildRange(String field, String from, String to, boolean includeLower, boolean includeUpper, float boost, boolean isFilter){
		/*
"range":{
    "age":{
        "from":10,
        "to":20,
        "include_lower":true,
        "include_upper":false,
        "boost":2.0
    }
}		 
*/		
		String exp = "{\"range\":{\"" + field + "\":{" +
				"\"from\":" + (from == null ? null : "\""+from+"\"") + "" +
				",\"to\":" + (to == null ? null : "\""+to+"\"") + "" +
				",\"include_lower\":" + includeLower + "" +
				",\"include_upper\":" + includeUpper + "";
		
		if(!isFilter){
			exp += ",\"boost\":" + (boost <= 0 ? "1.0" : boost);
		}
		exp += "}}}";
		return exp;
	}
	
	private static String buildQueryString(String field, String text, String analyzer, float boost){
		/*
		 *　query_string 查询的DSL，text_phrase 短语匹配
		 json格式的es构造基本语句如下：
{
    "query_string" : {
        "default_field" : "content",
        "query" : "this AND that"
    }
}
{
  "query" : {
      "query_string" : {
          "default_field" : "content",
          "query" : "this AND the"
      }
  }
}
		 */
		if(null != text){
			// Runs of spaces collapse to one before escaping, so "a   b" becomes "a b".
			text = text.replaceAll(" +", " ");
			text = StringEscapeUtils.escapeJson(text);
		}	

		String near = "0.5";
		String over = "2.0";
		String synonymFactor = "15.0";
	    
		// Missing keys keep the defaults 0.5, 2.0 and 15.0; any exception while loading the config
		// is swallowed and also keeps them.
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
			String vSynonymFactor = (String) map.get("kmss.onesearch.config.synonym.factor");
			if(null != vSynonymFactor){
				synonymFactor = vSynonymFactor;
			}
		}catch(Exception e){
		}
		
		// near, over and synonym_factor are spliced in unquoted, so configured values must be
		// valid JSON numbers.
		String query = "{ \"query_string\" : { \"default_field\" : \"" + field + "\", "
						+ "\"query\" : " + "\"" + text + "\"" 
						+ "," + "\"analyzer\" : " + "\"" + analyzer + "\"";
		query += ",\"boost\" : ";
		query += boost <= 0 ? "1.0" : boost; 
		query += "," + "\"near\" : " + near + "," + "\"over\" : " + over + "" + ",\"synonym_factor\" : " + synonymFactor + "}";
		query += "}";
		
		// Null text, or text starting or ending with a star, gets only the query_string clause.
		if(null != text && !text.startsWith("*") && !text.endsWith("*")){ //如果输入的有通配符的话，就不使用phrase.
		
    		// The slop is written as the quoted string "1".
    		String phrase = "{\"text_phrase\" : {\"" + field + "\" : {"
    						+ "\"query\" : \"" + text + "\","
    						+ "\"analyzer\" : \"" + analyzer + "\","
    						+ "\"slop\" : \"" + 1 +
    						"";
    		
    		phrase += "\",";
    		phrase += "\"boost\" : ";
    		phrase += boost <= 0 ? "1.0" : boost; 
    		phrase += "}}}";
    		
    		// Both clauses go under bool should with disable_coord true, so a hit may match either
    		// the query_string or the phrase clause.
    		return "{" + "\"bool\": " + "{" + "\"should\": [" + query + "," + phrase + "]"
    				+ ",\"disable_coord\":true}" + "}";
		}
		return query;
	}
		
}
