/*
 * Extends Hibernate's DM dialect with the kmss_sql HQL function, then passes the dialect's
 * function map to HQLFunction.initSupportMap. That call sits outside the try, so a failed
 * registration is only logged.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.dialect.DmDialect;

public class KmssDmDialect extends DmDialect {

	private static final Log logger = LogFactory.getLog(KmssDmDialect.class);

	public KmssDmDialect() {

		try {
			
			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this,
					"kmss_sql", StandardBasicTypes.STRING, String.class));
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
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
		// Input must have at least two characters or substring throws. For example, 'a=${x}$' is
		// trimmed to a=${x}$ and returned as a='x'.
		return sql;
	}
}
