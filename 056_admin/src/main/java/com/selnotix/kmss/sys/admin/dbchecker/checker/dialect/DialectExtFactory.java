/*
 * Creates the DialectExt for a Hibernate dialect: it finds the dialect's class name in the
 * DatabaseInfoPlugin list and instantiates the configured extension class by reflection. The new
 * extension is bound to the dialect through the package-private setDialect, and null is returned
 * when no entry matches or loading fails.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.DatabaseInfoPlugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.util.ReflectHelper;

public final class DialectExtFactory {

	private static final Log logger = LogFactory.getLog(DialectExtFactory.class);
	
	private DialectExtFactory() {
		
	}
	
	/**
	 * 获取dialectExt对象。在DatabaseInfoPlugin的配置信息中查找dialectClass对应的DialectExt全类名，
	 * 如果找到则打印一条日志。如果没有找到，返回null。
	 * 返回的DialectExt对象的dialect属性为传入的dialect参数
	 * @param dialect
	 * @return
	 * @see DatabaseInfoPlugin 
	 */
	public static DialectExt getDialectExt(Dialect dialect) {
		DialectExt dialectExt = null;
		
		// dialect must be non-null; the class name match ignores case.
		String dialectClass = dialect.getClass().getName();
		List<DatabaseInfoPlugin.DatabaseInfo> databaseInfoList = DatabaseInfoPlugin.getDatabaseInfoList();
		for(DatabaseInfoPlugin.DatabaseInfo info : databaseInfoList) {
			String infoDialect = info.getDialect();
			if(dialectClass.equalsIgnoreCase(infoDialect)) {
				String dialectExtClass = info.getDialectExt();
				if(logger.isInfoEnabled()) {
					logger.info(new StringBuilder("找到方言[").append(dialectClass).append("] 对应的Ext为[")
							.append(dialectExtClass).append("]").toString());
				}
				// An entry with an empty extension class is skipped and the search goes on; the
				// first usable entry ends it, even if instantiation then fails.
				if(StringUtil.isNotNull(dialectExtClass)) {
					dialectExt = classForName(dialectExtClass);
					if(dialectExt != null) {
						dialectExt.setDialect(dialect);
					}
					break;
				}				
			}
		}
		return dialectExt;
	}
	
	private static DialectExt classForName(String className) {
		DialectExt dialectExt = null;
        try {
            Class<?> dialectClass = ReflectHelper.classForName(className);
            // Needs an accessible no-argument constructor; any failure, including a class that is
            // not a DialectExt, is logged and yields null.
            dialectExt = (DialectExt) dialectClass.newInstance();
        } catch (ClassNotFoundException cnfe) {
        	logger.error(new StringBuilder("类 [").append(className).append("] 没有找到！").toString(), cnfe);
        } catch (Exception e) {
        	logger.error(e);
        }
        return dialectExt;
    }
}
