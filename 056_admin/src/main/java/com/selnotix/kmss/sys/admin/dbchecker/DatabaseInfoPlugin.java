/*
 * Loads the database types contributed through the database-info extension point, once, turning
 * each extension's name, message key, dialect, dialect extension, driver and URL pattern into a
 * DatabaseInfo bean. getDatabaseInfoList fills a shared static list under double-checked locking.
 * getDatabaseInfoMap re-indexes that list by name on each call. Every caller receives the same
 * list object, so changes one caller makes to it are seen by all later callers.
 */
package com.selnotix.kmss.sys.admin.dbchecker;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 内置支持的数据库列表。
 * 
 * 扩展其它数据库，需扩展点：com.selnotix.kmss.sys.admin.database.info
 */
public final class DatabaseInfoPlugin {

	private static final Log logger = LogFactory
			.getLog(DatabaseInfoPlugin.class);

	private DatabaseInfoPlugin() {
	}

	/* 扩展组件ID */
	public static final String DATABASE_EXT_ID = "com.selnotix.kmss.sys.admin.database.info";

	/* 数据库项 */
	public static final String ITEM_DATABASE = "database";

	/* 数据库名称 */
	public static final String P_NAME = "name";

	/* 数据库标签信息 */
	public static final String P_NAMEKEY = "msgKey";

	/* 数据库方言类 */
	public static final String P_DIALECT = "dialect";

	/*数据库方言扩展*/
	public static final String P_DIALECT_EXT = "dialectExt";

	/* 数据库驱动类 */
	public static final String P_DRIVER = "driver";

	/* 数据库URL模板 */
	public static final String P_URL_PATTERN = "urlPattern";

	/**
	 * Shared cache filled by getDatabaseInfoList; it is cleared and refilled only while loaded is
	 * false, so the extension registry is normally read once.
	 */
	private static List<DatabaseInfo> rtn = new ArrayList<DatabaseInfo>();

	/**
	 * volatile so a thread that sees true outside the lock also sees the list contents written
	 * before it was set; the second check inside the lock stops two racing first callers from
	 * loading twice.
	 */
	private static volatile boolean loaded = false;

	public static List<DatabaseInfo> getDatabaseInfoList() {
		if (!loaded) {
			synchronized (DatabaseInfoPlugin.class) {
				if (!loaded) {
					rtn.clear();
					IExtension[] extensions = Plugin.getExtensions(
							DATABASE_EXT_ID, "*", ITEM_DATABASE);
					// With null or zero extensions the list stays empty and loaded still becomes
					// true, so later calls return the empty list without asking the registry
					// again.
					if (extensions != null && extensions.length > 0) {
						for (IExtension extesion : extensions) {
							DatabaseInfo info = new DatabaseInfo();
							info.setName(Plugin.getParamValueString(extesion,
									P_NAME));
							info.setMsgKey(Plugin.getParamValueString(extesion,
									P_NAMEKEY));
							info.setDialect(Plugin.getParamValueString(
									extesion, P_DIALECT));
							info.setDialectExt(Plugin.getParamValueString(
									extesion, P_DIALECT_EXT));
							info.setDriver(Plugin.getParamValueString(
									extesion, P_DRIVER));
							info.setUrlPattern(Plugin.getParamValueString(
									extesion, P_URL_PATTERN));
							rtn.add(info);
						}
					}
					// Set only after every extension has been added; an exception in the loop
					// leaves it false, so the next call clears the list and loads again.
					loaded = true;
				}
				return rtn;
			}
		}
		return rtn;
	}

	public static Map<String, DatabaseInfo> getDatabaseInfoMap() {
		List<DatabaseInfo> databaseInfoList = DatabaseInfoPlugin
				.getDatabaseInfoList();
		// A new map on each call, keyed by getName; if two extensions share a name the later one
		// in extension order replaces the earlier, and a null name becomes the null key.
		Map<String, DatabaseInfo> map = new HashMap<String, DatabaseInfo>();
		for (DatabaseInfo info : databaseInfoList) {
			map.put(info.getName(), info);
		}
		return map;
	}

	/**
	 * Holds one extension's string parameters exactly as Plugin.getParamValueString returned them,
	 * with no checks; any value may be null.
	 */
	public static final class DatabaseInfo {

		private String name;

		private String msgKey;

		private String driver;

		private String dialect;

		private String urlPattern;
		
		private String dialectExt;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMsgKey() {
			return msgKey;
		}

		public void setMsgKey(String msgKey) {
			this.msgKey = msgKey;
		}

		public String getDriver() {
			return driver;
		}

		public void setDriver(String driver) {
			this.driver = driver;
		}

		public String getDialect() {
			return dialect;
		}

		public void setDialect(String dialect) {
			this.dialect = dialect;
		}
	
		public String getUrlPattern() {
			return urlPattern;
		}

		public void setUrlPattern(String urlPattern) {
			this.urlPattern = urlPattern;
		}

		public String getDialectExt() {
			return dialectExt;
		}

		public void setDialectExt(String dialectExt) {
			this.dialectExt = dialectExt;
		}
	}
}
