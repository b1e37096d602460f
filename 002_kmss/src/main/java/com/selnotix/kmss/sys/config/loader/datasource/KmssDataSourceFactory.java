/*
 * Supplies a DataSource without going through the bean wiring. createDataSource() returns Spring's
 * dataSource bean when Spring is initialised and defines it. Otherwise it copies the JDBC or JNDI
 * connection settings from the KMSS configuration into a Properties object and builds a data
 * source from them. The Properties overload chooses JDBC when a URL is present and JNDI when only
 * a data source name is given. It returns null when neither is set or when the value is refused.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.lookup.JndiDataSourceLookup;
import org.springframework.util.Assert;

/**
 * 工厂类<br>
 * 根据项目中的配置信息，提供当前系统可以使用的<code>DataSource</code>
 * 
 */
public abstract class KmssDataSourceFactory implements IKmssDataSourceConstant {

	private static final Logger logger = LoggerFactory
			.getLogger(KmssDataSourceFactory.class);

	/**
	 * Checked first, so once Spring is up, callers share the configured data source instead of
	 * building a separate one.
	 */
	public final static String DATASOURCE_BEANNAME = "dataSource";

	/**
	 * 创建默认数据源
	 * 
	 * @return
	 */
	public static DataSource createDataSource() {
		// 已经初始化过Spring的情况
		if (SpringBeanUtil.isInit()) {
			ApplicationContext applicationContext = SpringBeanUtil
					.getApplicationContext();
			if (applicationContext.containsBean(DATASOURCE_BEANNAME)) {
				Object ds = applicationContext.getBean(DATASOURCE_BEANNAME,
						DataSource.class);
				return (DataSource) ds;
			}
		}
		// Datasource
		Properties properties = new Properties();
		// Which keys are filled depends on the connection type. For a type that is neither jdbc
		// nor jndi the properties stay empty, and the overload's Assert.notEmpty throws
		// IllegalArgumentException.
		if ("jdbc".equals(KMSS_CONNECTION_TYPE)) {
			properties.put("hibernate.connection.driverClass", ResourceUtil
					.getKmssConfigString("hibernate.connection.driverClass"));
			properties.put("hibernate.connection.url",
					ResourceUtil.getKmssConfigString("hibernate.connection.url"));
			properties
					.put("hibernate.connection.userName",
							ResourceUtil.getKmssConfigString("hibernate.connection.userName"));
			properties
					.put("hibernate.connection.password",
							ResourceUtil.getKmssConfigString("hibernate.connection.password"));

		} else if ("jndi".equals(KMSS_CONNECTION_TYPE)) {
			properties.put("hibernate.connection.datasource", ResourceUtil
					.getKmssConfigString("hibernate.connection.datasource"));
		}
		return createDataSource(properties);
	}

	/**
	 * 根据数据源连接配置项（jndi 或 jdbc），创建数据源
	 * 
	 * @param properties
	 * @return
	 */
	public static DataSource createDataSource(Properties properties) {
		// Empty properties are rejected with IllegalArgumentException. A URL takes precedence over
		// a JNDI name when both are set.
		Assert.notEmpty(properties);
		if (properties.getProperty("hibernate.connection.url") != null) {
			// JDBC方式
			String url = properties.getProperty("hibernate.connection.url");
			// A MySQL URL enabling autoDeserialize=true is refused: the error is logged and null
			// returned, so callers must handle a null data source.
			if (url.contains("mysql") && url.contains("autoDeserialize=true")) {
				logger.error("连接失败:禁止mysql反序列化");
				return null;
			}
			// DriverManagerDataSource opens a new physical connection on each getConnection call
			// and does no pooling.
			DriverManagerDataSource ds = new DriverManagerDataSource();
			ds.setDriverClassName(properties
					.getProperty("hibernate.connection.driverClass"));
			ds.setUrl(url);
			ds.setUsername(properties
					.getProperty("hibernate.connection.userName"));
			ds.setPassword(properties
					.getProperty("hibernate.connection.password"));
			return ds;
		} else if (properties.getProperty("hibernate.connection.datasource") != null) {
			// A JNDI name containing ':' or '/' is refused with null, so only plain names reach
			// JndiDataSourceLookup.
			if (properties.getProperty("hibernate.connection.datasource")
					.contains(":")
					|| properties.getProperty("hibernate.connection.datasource")
							.contains("/")) {
				logger.error("datasource contains ':' or '/'");
				return null;
			} else {
				// JNDI方式
				return new JndiDataSourceLookup().getDataSource(properties
						.getProperty("hibernate.connection.datasource"));
			}

		}

		return null;
	}
}
