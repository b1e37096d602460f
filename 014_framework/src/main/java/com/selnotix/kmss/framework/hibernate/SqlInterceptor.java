package com.selnotix.kmss.framework.hibernate;

/**
 * One rewrite step, looked up by directive name. args are the comma-split directive arguments, or
 * null when there are none.
 */
public interface SqlInterceptor {
	
	
	/**
	 * SQL 处理
	 * @param sql
	 * @param args
	 * @return
	 * @throws Exception
	 */	
	public String execute(String sql,String[] args) throws Exception;
	
}
