/*
 * Adds two HQL functions to Hibernate's DB2 dialect. kmss_sql turns a quoted SQL fragment into
 * plain SQL, and substring is rewritten to DB2's substr. The constructor registers both functions,
 * then hands the dialect's function map to HQLFunction.initSupportMap.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.dialect.DB2Dialect;

public class KmssDB2Dialect extends DB2Dialect {

	private static final Log logger = LogFactory.getLog(KmssDB2Dialect.class);

	public KmssDB2Dialect() {
		try {
			registerFunction("substring",
					new KmssHQLFunctionTemplete(this, "substring",
							StandardBasicTypes.STRING, String.class, String.class,
							String.class));
			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this,
					"kmss_sql", StandardBasicTypes.STRING, String.class));
			
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
		// Runs outside the try, so the map is passed on even if a registration failed and was only
		// logged.
		HQLFunction.initSupportMap(this.getFunctions());
	}

	/**
	 * 不支持sql语句作为Hql的参数，需要使用该函数进行转换
	 */
	public String kmss_sql(String sql) {
		// 去掉首尾字符
		sql = sql.substring(1, sql.length() - 1);
		// 替换{}成''
		sql = sql.replaceAll("\\$\\{", "\\'").replaceAll("\\}\\$", "\\'");
		return sql;
	}
	//底层数据库为DB2时，由于DB2截取字符串方式不同需要单独处理
	public String substring(String field,String position ,String substring_length){
		//db2  substr 方法为substr(String,start,length);  与oralce截取用法不同
		String fun=new StringBuilder("substr(").append(field).append(",").append(position)
				.append(",").append(substring_length).append("-").append(position).append("+1)")
				.toString();
		return fun;
		
	}

}
