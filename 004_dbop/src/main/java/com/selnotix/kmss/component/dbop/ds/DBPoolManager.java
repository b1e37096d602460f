/*
 * Registers, looks up and removes Proxool connection pools keyed by alias, and hands out pooled
 * connections through DriverManager. registerPool builds Proxool properties from a settings map,
 * filling unset entries with defaults and picking a keep-alive test query from the driver class
 * name. It then registers the pool under a proxool URL, and getConnection later reaches the same
 * pool with proxool.<alias>. Registration and removal share the class lock, so the existence check
 * and the registration that follows it are not interleaved with another registration or removal.
 */
package com.selnotix.kmss.component.dbop.ds;

import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.Properties;

import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.admin.SnapshotIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用 Proxool 方式管理连接池
 * 
 * 主要操作：
 * 根据配置初始化连接池并且分配连接
 * 
 */
public class DBPoolManager {

	/**
	 * 日志
	 */
	private static final Logger log = LoggerFactory
			.getLogger(DBPoolManager.class);

	/* Proxool Driver */
	private static final String proxoolDriver = "org.logicalcobwebs.proxool.ProxoolDriver";

	/**
	 * 注册连接池
	 * 
	 * @param map 连接池配置
	 * @throws Exception 
	 */
	public synchronized static void registerPool(Map<String, String> map)
			throws Exception  {

		// 判断连接池是否存在
		String alias = getValue(map.get("alias"),"");
		// An alias that is already registered is left as it is, so new settings in the map are
		// ignored until that pool is removed.
		if (isInDBPool(alias)) {
			return;
		}

		// 注册Proxool
		ClassUtils.forName(proxoolDriver);
		// Unset or empty map entries take defaults: at least 0 and at most 300 connections, 300000
		// ms maximum active time, 3600000 ms lifetime, 6 prototype connections, and 90000 ms
		// between house-keeping runs. Connections are always tested before use.
		Properties info = new Properties();

		/* 长期在用的连接数 */
		info.setProperty("proxool.minimum-connection-count", getValue(map.get("minCount"),"0"));

		/* 连接池最大个数 */
		info.setProperty("proxool.maximum-connection-count", getValue(map.get("maxCount"),"300"));

		/* 连接存在的最大时间，超出的联系将被在连接池清理时清理 */
		info.setProperty("proxool.maximum-active-time", getValue(map.get("maxActiveTime"),"300000"));

		/* 连接在连接池中的最大存活时间 */
		info.setProperty("proxool.maximum-connection-lifetime", getValue(map.get("maxConnLifeTime"),"3600000"));

		/* 链接预估创建个数 */
		info.setProperty("proxool.prototype-count", getValue(map.get("prototypeCount"),"6"));

		/* 取出连接时先测试 */
		info.setProperty("proxool.test-before-use", "true");

		/* 多少毫秒测试一次使用的连接 */
		info.setProperty("proxool.house-keeping-sleep-time", getValue(map.get("houseKeepingSleepTime"),"90000"));

		/* 用户名 */
		info.setProperty("user", getValue(map.get("user"),""));

		/* 密码 */
		info.setProperty("password", getValue(map.get("password"),""));

		String driverClass = getValue(map.get("driver"),"");
		String connectionTestQuery = null;
		// The first listed substring found in the driver class name picks the test query. For
		// example, a class name containing mysql gets select 1 from dual. A driver matching none
		// of them registers without a house-keeping test query.
		if(driverClass != null){
			if(-1 < driverClass.indexOf("oracle")){
				connectionTestQuery = "select 1 from dual";
			}else if(-1 < driverClass.indexOf("jtds")){
				connectionTestQuery = "select 1";
			}else if(-1 < driverClass.indexOf("sqlserver")){
				connectionTestQuery = "select 1";
			}else if(-1 < driverClass.indexOf("db2")){
				connectionTestQuery = "select 1 from sysibm.sysdummy1";
			}else if(-1 < driverClass.indexOf("mysql")){
				connectionTestQuery = "select 1 from dual";
			}else if(-1 < driverClass.indexOf("kingbase")){
				connectionTestQuery = "select 1";
			}else if(-1 < driverClass.indexOf("gbasedbt")){
				connectionTestQuery = "select 1 from dual";
			}else if(-1 < driverClass.indexOf("postgresql")){
				connectionTestQuery = "select 1";
			}else if(-1 < driverClass.indexOf("DmDriver")){
				connectionTestQuery = "select 1";
			}
		}
		if(connectionTestQuery != null)
			info.setProperty("proxool.house-keeping-test-sql", connectionTestQuery);
		
		/* 数据库连接字符串 */
		String driverUrl = getValue(map.get("url"),"");
		// Example: alias crm, driver d and url u give proxool.crm:d:u.
		String url = "proxool." + alias + ":" + driverClass + ":" + driverUrl;

		ProxoolFacade.registerConnectionPool(url, info);

	}

	/**
	 * 删除连接池
	 * 
	 * @param dataSource 连接池别名
	 * @throws Exception 
	 */
	public synchronized static void removePool(String dataSource)
			throws Exception  {
		ProxoolFacade.removeConnectionPool(dataSource);
	}

	/**
	 * 连接池使用情况输出
	 * 
	 * @param name
	 */
	private static void showSnapshotInfo(String name) {
		try {
			// Counts are logged only when active and available differ. A Proxool error is printed
			// rather than thrown.
			SnapshotIF snapshot = ProxoolFacade.getSnapshot(name, true);
			int curActiveCount = snapshot.getActiveConnectionCount();
			int availableCount = snapshot.getAvailableConnectionCount();
			int maxCount = snapshot.getMaximumConnectionCount();
			if (curActiveCount != availableCount) {
				if (log.isDebugEnabled()) {
					log.debug(
						"活动连接数:" + curActiveCount + "(active)  " + "可得到的连接数:"
									+ availableCount + "(available)  "
									+ "总连接数:" + maxCount + " (max)");
				}
				availableCount = curActiveCount;
			}
		} catch (ProxoolException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取连接
	 */
	public static Connection getConnection(String alias) throws Exception {
		// Expects a pool already registered under this alias; snapshot logging runs only at debug
		// level.
		if (log.isDebugEnabled()) {
			showSnapshotInfo(alias);
		}
		return DriverManager.getConnection("proxool." + alias);
	}

	/**
	 * 判断是否在连接池中
	 * 
	 * @param alias
	 * @return true在
	 */
	public static boolean isInDBPool(String alias) {
		// An exact, case-sensitive match against every registered alias; having no registered
		// pools yields false.
		String[] aliases = ProxoolFacade.getAliases();
		if (aliases == null) {
			return false;
		}
		for (int i = 0; i < aliases.length; i++) {
			if (aliases[i].equals(alias)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取值
	 * 
	 * @param value
	 * 
	 * @param defValue
	 * 
	 * @return
	 */
	private static String getValue(String value, String defValue) {
		// Returns defValue whenever StringUtil.isNotNull rejects the value, so an empty entry
		// counts as unset.
		if (StringUtil.isNotNull(value)) {
			return value;
		} else {
			return defValue;
		}
	}
}
