package com.selnotix.kmss.kms.log.config;

import com.selnotix.kmss.sys.config.loader.datasource.IKmssDataSourceConstant;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * 两数据库分离场统计分析用的数据源bean
 */
public class KmsLogDataSourceBean extends DelegatingDataSource
		implements ApplicationContextAware, InitializingBean,
		IKmssDataSourceConstant {

	/**
	 * Logger for this bean; only debug output of the chosen lookup key and value goes through it.
	 */
	Log logger = LogFactory.getLog(KmsLogDataSourceBean.class);

	protected ApplicationContext applicationContext;

	private Map<String, Object> dataSourceOptions;

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Set additional options when creating the data source.
	 */
	public void setDataSourceOptions(Map<String, Object> dataSourceOptions) {
		this.dataSourceOptions = dataSourceOptions;
	}

	/**
	 * With kmss.log.detachment set to "true" (any case), this builds a new BasicDataSource from
	 * the kmss.log.connection.* settings on every call. Any other value, or no value, returns the
	 * injected options, which may be null.
	 */
	public Map<String, Object> getCustomDataSourceOptions() {
		String detachment = ResourceUtil.getKmssConfigString("kmss.log.detachment");
		if (Boolean.valueOf(detachment)) {
			Map<String, Object> dataSourceMap = new HashMap<String, Object>();
			String prefix = "kmss.log.";
			BasicDataSource dataSource = new BasicDataSource();
			dataSource.setDriverClassName(ResourceUtil
					.getKmssConfigString(prefix + "connection.driverClass"));
			dataSource.setUrl(ResourceUtil
					.getKmssConfigString(prefix + "connection.url"));
			dataSource.setUsername(ResourceUtil
					.getKmssConfigString(prefix + "connection.userName"));
			dataSource.setPassword(ResourceUtil
					.getKmssConfigString(prefix + "connection.password"));
			dataSource.setMaxActive(100);
			dataSource.setMaxIdle(10);
			// The pool is stored under "jdbc"; afterPropertiesSet reads the entry under
			// KMSS_CONNECTION_TYPE, so that constant must equal this key for the pool to be picked
			// up.
			dataSourceMap.put("jdbc", dataSource);
			return dataSourceMap;
		} else {
			return this.dataSourceOptions;
		}
	}

	/**
	 * Retrieve the current target data source according to the current
	 * data source options.
	 * 
	 * @see #setDataSourceOptions
	 * @see #resolveSpecifiedDataSource(Object)
	 */
	@Override
	public void afterPropertiesSet() {
		// Read once here, so with detachment on, only one pool is created per initialisation.
		Map<String, Object> dataSourceOptions = getCustomDataSourceOptions();
		if (dataSourceOptions == null) {
			throw new IllegalArgumentException(
					"logDataSourceOptions is required");
		}
		String lookupKey = KMSS_CONNECTION_TYPE;
		Object lookupValue = dataSourceOptions.get(lookupKey);
		if (logger.isDebugEnabled()) {
			logger.debug("key:" + lookupKey + ", value:" + lookupValue);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("数据库连接方式：" + lookupKey);
		}
		// A missing entry fails startup instead of leaving the delegate without a target.
		if (lookupValue == null) {
			throw new IllegalArgumentException(
					"lookupValue is required, key:" + lookupKey);
		}
		// The target must be set before super.afterPropertiesSet, because DelegatingDataSource
		// rejects a null targetDataSource there.
		setTargetDataSource(resolveSpecifiedDataSource(lookupValue));

		super.afterPropertiesSet();
	}

	/**
	 * Resolve the given data source object into a DataSource instance.
	 * <p>
	 * The default implementation handles DataSource instances, FactoryBean
	 * instances and data source names (to be resolved via the
	 * ApplicationContext).
	 *
	 * @param dataSource
	 *            the data source value object as specified in the
	 *            data source options map
	 * @return the resolved DataSource
	 * @throws IllegalArgumentException
	 *             in case of an unsupported value type
	 */
	protected DataSource resolveSpecifiedDataSource(Object dataSource)
			throws IllegalArgumentException {
		// A String is taken as a bean name, so setApplicationContext must have run before this.
		if (dataSource instanceof String) {
			return this.applicationContext.getBean(
					(String) dataSource, DataSource.class);
		} else if (dataSource instanceof DataSource) {
			// Checked before FactoryBean, so a value that is both is used directly.
			return (DataSource) dataSource;
		} else if (dataSource instanceof FactoryBean) {
			FactoryBean factoryBean = (FactoryBean) dataSource;
			try {
				// Any failure while creating the object is rethrown as IllegalArgumentException.
				return (DataSource) factoryBean.getObject();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		} else {
			throw new IllegalArgumentException(
					"Illegal data source value - only [javax.sql.DataSource] and String supported: "
							+ dataSource);
		}
	}
}
