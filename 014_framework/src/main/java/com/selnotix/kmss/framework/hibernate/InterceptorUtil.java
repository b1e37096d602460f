/*
 * Rewrites SQL according to directives in a comment that opens the statement. doParse strips that
 * comment and passes it to parse, which runs the interceptor registered under each $name$(args)
 * directive, giving each one the output of the one before.
 */
package com.selnotix.kmss.framework.hibernate;

import com.selnotix.kmss.util.StringUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InterceptorUtil {
		
	/**
	 * Matches a lowercase name between dollar signs, then a parenthesized list without ')'. For
	 * example, $partition$(km_review,p_2014) gives group 1 "partition" and group 2
	 * "km_review,p_2014".
	 */
	private static Pattern pattern = Pattern.compile("\\$([a-z]+)\\$\\(([^\\)]+)\\)"); 
	
	public static String doParse(String sql,Map<String, SqlInterceptor> interceptors) throws Exception {
		sql=sql.trim();
		// Only a comment at the very start counts; otherwise the trimmed SQL is returned
		// unchanged. With no interceptors the comment is still removed.
		if(sql.startsWith("/*") && sql.indexOf("*/")>0){
			int end = sql.indexOf("*/")+2;
			String comment = sql.substring(sql.indexOf("/*"),end);
			sql =  sql.substring(end);
			if(interceptors!=null && interceptors.size()>0){
				return parse(sql.trim(),comment,interceptors);
			}else{
				return sql;
			}
		}else{
			return sql;
		}
	}
	
	
	/**
	 * SQL 处理
	 * @param sql
	 * @param comment
	 * @param interceptors
	 * @return
	 * @throws Exception
	 */
	private static String parse(String sql,String comment,Map<String, SqlInterceptor> interceptors) throws Exception{
		Matcher matcher = pattern.matcher(comment);
		// Directives run in the order they appear, and names with no registered interceptor are
		// skipped. An interceptor's exception propagates to the caller.
		while(matcher.find()){
			String key = matcher.group(1);
			SqlInterceptor interceptor = interceptors.get(key);
			if(interceptor!=null){
				String arg = matcher.group(2);
				String[] args = null;
				if(StringUtil.isNotNull(arg)){
					args = arg.split(",");
				}
				sql = interceptor.execute(sql, args);
			}
		}
		return sql;
	}
 
	
}
