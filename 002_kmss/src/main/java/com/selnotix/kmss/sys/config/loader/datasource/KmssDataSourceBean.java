/*
 * Acts as the application's main DataSource. After Spring sets its properties, it reads the
 * connection-type entry from dataSourceOptions and resolves that entry as either a bean name or a
 * DataSource/FactoryBean object. It unwraps a Spring DelegatingDataSource and installs the result
 * as the delegate target. Each getConnection call goes either to that target or to one of the read
 * data sources in round-robin order. Read sources are used when they are configured and the
 * current transaction is read-only, or when there is a web request with no transaction. The
 * DataSourceInfo built once at startup decides whether write-side connections are wrapped in
 * ConnectionWraper.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.framework.spring.event.transaction.HibernateTransactionManagerSupport;
import com.selnotix.kmss.util.ArrayUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.transaction.TransactionDefinition;

/**
 * KmssDataSourceBean根据数据库连接方式从数据源选项中选取数据源，在Spring中加载为dataSource
 * 
 */
public class KmssDataSourceBean extends DelegatingDataSource
		implements ApplicationContextAware, InitializingBean,
		IKmssDataSourceConstant {

	private static final Logger logger = LoggerFactory
			.getLogger(KmssDataSourceBean.class);

	/**
	 * 数据库数据源信息
	 */
	private DataSourceInfo dataSourceInfo;

	public void setDataSourceOptions(Map<String, Object> dataSourceOptions) {
		this.dataSourceOptions = dataSourceOptions;
	}

	/**
	 * 数据源选项
	 */
	private Map<String, Object> dataSourceOptions;

	/**
	 * A list that ArrayUtil.isEmpty reports as empty is stored as null, so useReadDataSource only
	 * needs a null test to know read routing is off.
	 */
	public void setReadDataSources(List<DataSource> readDataSources) {
		if (ArrayUtil.isEmpty(readDataSources)) {
			this.readDataSources = null;
		} else {
			this.readDataSources = readDataSources;
		}
	}

	private List<DataSource> readDataSources;

	/**
	 * spring注入
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Needed only when the option value is a String, to fetch the data source bean of that name.
	 */
	protected ApplicationContext applicationContext;

	/**
	 * 初始化数据源
	 */
	@Override
	public void afterPropertiesSet() {
		if (dataSourceOptions == null) {
			throw new IllegalArgumentException("dataSourceOptions is required");
		}

		// 数据源类型
		String lookupKey = KMSS_CONNECTION_TYPE;
		// KMSS_CONNECTION_TYPE from IKmssDataSourceConstant serves as the map key, so the entry
		// under the current connection type becomes the target.
		Object lookupValue = dataSourceOptions.get(lookupKey);

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("key:").append(lookupKey)
					.append(", value:").append(lookupValue).toString());
		}

		if (logger.isInfoEnabled()) {
			// 输出数据库连接的方式
			logger.info(new StringBuilder().append("数据库连接方式：").append(lookupKey)
					.toString());
		}

		// A missing entry fails startup here instead of leaving the delegate without a target.
		if (lookupValue == null) {
			throw new IllegalArgumentException(
					new StringBuilder()
							.append("lookupValue is required, key:")
							.append(lookupKey).toString());
		}

		// 映射数据源
		DataSource dataSource = resolveSpecifiedDataSource(lookupValue);

		// getConnection reads dataSourceInfo on every write-side call, so connections can only be
		// taken after this method has run.
		dataSourceInfo = new DataSourceInfoBuilder(dataSource).build();

		setTargetDataSource(dataSource);

		// Called last because the superclass check requires the target data source to be set
		// already.
		super.afterPropertiesSet();
	}

	/**
	 * 处理spring配置中DataSource参数的值
	 * 
	 * @param dataSource
	 * @return
	 * @throws IllegalArgumentException
	 */
	protected DataSource resolveSpecifiedDataSource(Object dataSource)
			throws IllegalArgumentException {
		// A String is taken as a bean name and fetched from the context as a DataSource; any other
		// value is passed on unchanged.
		if (dataSource instanceof String) {
			return getOrigenDataSource(applicationContext
					.getBean((String) dataSource, DataSource.class));
		} else {
			return getOrigenDataSource(dataSource);
		}
	}

	/**
	 * Returns the raw data source. A DelegatingDataSource is unwrapped one level to its target,
	 * and a FactoryBean is asked for its object, with any failure rethrown as
	 * IllegalArgumentException. Every other type is rejected.
	 */
	private DataSource getOrigenDataSource(Object dataSource)
			throws IllegalArgumentException {
		if (dataSource instanceof javax.sql.DataSource) {
			// 强制使用原始数据源
			if (dataSource instanceof org.springframework.jdbc.datasource.DelegatingDataSource) {
				return ((DelegatingDataSource) dataSource)
						.getTargetDataSource();
			}
			return (DataSource) dataSource;
		} else if (dataSource instanceof FactoryBean) {
			FactoryBean<DataSource> factoryBean = (FactoryBean<DataSource>) dataSource;
			try {
				return factoryBean.getObject();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		} else {
			throw new IllegalArgumentException(
					"Illegal data source value - only [javax.sql.DataSource] and String supported: "
							+ dataSource);
		}
	}

	/**
	 * 取JDBC连接
	 */
	@Override
	public Connection getConnection() throws SQLException {
		if (useReadDataSource()) {
			return determineReadDataSource().getConnection();
		} else {
			if (dataSourceInfo.isWrapper()) {
				return new ConnectionWraper(super.getConnection());
			} else {
				return super.getConnection();
			}
		}
	}

	/**
	 * 使用用户名密码取JDBC连接
	 */
	@Override
	public Connection getConnection(String username, String password)
			throws SQLException {
		if (useReadDataSource()) {
			return determineReadDataSource().getConnection(username, password);
		} else {
			if (dataSourceInfo.isWrapper()) {
				return new ConnectionWraper(
						super.getConnection(username, password));
			} else {
				return super.getConnection(username, password);
			}
		}
	}

	/**
	 * 判断是否使用读库
	 * 
	 * @return
	 */
	private boolean useReadDataSource() {
		if (readDataSources == null) {
			return false;
		}
		// Returns true for a read-only transaction, or for a web request when no transaction has
		// begun. A writable transaction, or no transaction outside a request, uses the main
		// target.
		TransactionDefinition definition = null;
		if ((definition = HibernateTransactionManagerSupport
				.getBeginTransaction()) == null) {
			if (Plugin.currentRequest() == null) {
				// 如果没有事务，且也不属于web请求，则定性为系统（不属于读库）
				return false;
			} else {
				return true;
			}
		} else {
			return definition.isReadOnly();
		}
	}

	/**
	 * Shared round-robin counter that starts at -1, so the first increment yields index 0.
	 */
	private AtomicInteger startIndex = new AtomicInteger(-1);

	/**
	 * 获取读库
	 * 
	 */
	private DataSource determineReadDataSource() {
		int size = readDataSources.size();
		int index = 0;
		// 超过1个读库，才需要切换使用顺序
		if (size > 1) {
			// Example with 3 read sources: successive calls get 0, 1, 2, 3, which map to indices
			// 0, 1, 2, 0.
			index = startIndex.incrementAndGet();
			// 防止一直递增溢出成负数
			if (index > 999999) {
				startIndex.set(0);
			}
			index = index % size;
		}
		// With a single read source the counter is not touched and index 0 is always used.
		DataSource dataSource = readDataSources.get(index);
		if (logger.isDebugEnabled()) {
			logStack(index);
		}
		return dataSource;
	}

	/**
	 * 打印堆栈当前线程最先访问数据库的堆栈
	 * 
	 * @param index
	 */
	private void logStack(int index) {
		String thisPackage = "com.selnotix.kmss.sys.config.loader.datasource.";
		String managerClass = HibernateTransactionManagerSupport.class
				.getName();
		// Reports the first frame from com.selnotix. that is neither the transaction manager nor
		// this package, i.e. the business code that triggered read routing.
		for (StackTraceElement st : Thread.currentThread().getStackTrace()) {
			String className = st.getClassName();
			if (className.startsWith("com.selnotix.")
					&& !className.equals(managerClass)
					&& !className.startsWith(thisPackage)) {
				StringBuilder sb = new StringBuilder();
				sb.append("Use readDataSources[").append(index).append("] in ")
						.append(className).append(".").append(st.getMethodName())
						.append("(").append(st.getLineNumber()).append(")");
				logger.debug(sb.toString());
				break;
			}
		}
	}

	/**
	 * 取得数据库数据源信息
	 * 
	 * @return
	 */
	public DataSourceInfo getDataSourceInfo() {
		return dataSourceInfo;
	}
}
