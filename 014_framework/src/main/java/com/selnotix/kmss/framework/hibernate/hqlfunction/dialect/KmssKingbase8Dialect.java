/*
 * Extends Hibernate's Kingbase8 dialect: the constructor maps BIT columns to tinyint, registers
 * the kmss_sql HQL function and then passes the function map to HQLFunction.initSupportMap.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;

import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.dialect.Kingbase8Dialect;

public class KmssKingbase8Dialect extends Kingbase8Dialect {

	private static final Log logger = LogFactory.getLog(KmssKingbase8Dialect.class);

	public KmssKingbase8Dialect() {
		// bit 映射为 tinyint
		registerColumnType(Types.BIT, "tinyint");
		try {
			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this,
					"kmss_sql", StandardBasicTypes.STRING, String.class));
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
		// Called after the try, so it still runs when registration throws.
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
		// Each ${ and }$ becomes a single quote after the outer characters are dropped, so a
		// string of fewer than two characters makes substring throw.
		return sql;
	}

}
