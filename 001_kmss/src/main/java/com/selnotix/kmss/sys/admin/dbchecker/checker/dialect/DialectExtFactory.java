/*
 * Supplies the DialectExt for the checker: the database adapter's extension when one is available,
 * otherwise a new anonymous instance with the base behaviour. In both cases the dialect is set to
 * the context's configured dialect before the instance is returned.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.dialect;

import com.selnotix.kmss.sys.hibernate.HibernateContext;

import org.hibernate.dialect.Dialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 方言扩展工厂类，通过该类返回不同的方言扩展实现和方言获取 
 * 
 *
 */
public final class DialectExtFactory {

	private static final Logger logger = LoggerFactory.getLogger(DialectExtFactory.class);
	
	private DialectExtFactory() {
		
	}
	
	
	public static DialectExt getDialectExt(Dialect dialect){
		DialectExt dialectExt = null;
		if(null != HibernateContext.getDataBaseAdapter()) {
			
			dialectExt = HibernateContext.getDataBaseAdapter().getDialectExt();
			if(null == dialectExt) {
				dialectExt = new DialectExt() {};
			}
		}else {
			dialectExt = new DialectExt() {};
		}
		
		
		dialectExt.setDialect((Dialect)HibernateContext.getKmssDialect());
		
		return dialectExt;
	}
}
