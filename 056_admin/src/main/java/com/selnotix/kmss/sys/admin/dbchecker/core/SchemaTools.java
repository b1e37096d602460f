/*
 * Runs one full database check pass. execute builds a Hibernate configuration from the injected
 * factory and opens a connection provider on the application data source. It wraps them, with the
 * dialect and database metadata, into a checker context, then instantiates and runs each
 * plugin-registered checker class that fits the special-database filter. Progress is shared
 * through the static counters of DatabaseMetadataFactory plus checkState and checkMessage, which
 * getProgressXMLData reads. The configuration factory and result manager must be set before
 * execute.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.sys.admin.dbchecker.configuration.IConfigurationFactory;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadataFactory;
import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.engine.jdbc.connections.internal.DatasourceConnectionProviderImpl;
import org.hibernate.dialect.Dialect;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.util.ClassUtils;

public class SchemaTools {
	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * A checker whose name starts with this prefix followed by a database type runs only when
	 * specialDBType equals that type. Configs without a name are never run.
	 */
	protected static final String SPECIAL_DB_BEAN_NAME_PREFIX = "###";

	protected String specialDBType = null;

	private Properties properties;

	private CheckModuleScope checkModuleScope;

	private List<Throwable> exceptions;

	private IConfigurationFactory configurationFactory;

	private ICheckResultManager checkResultManager;

	/**
	 * Numeric priority of the checker currently running, updated just before each check call.
	 */
	private int priority;

	/**
	 * Is 0 while a pass runs and is set to 1 in the finally block when the pass ends, whether it
	 * succeeded or failed.
	 */
	private int checkState;

	private String checkMessage;

	public IConfigurationFactory getConfigurationFactory() {
		return configurationFactory;
	}

	public void setConfigurationFactory(IConfigurationFactory configurationFactory) {
		this.configurationFactory = configurationFactory;
	}

	public void setCheckResultManager(ICheckResultManager checkResultManager) {
		this.checkResultManager = checkResultManager;
	}

	public ICheckResultManager getCheckResultManager() {
		return this.checkResultManager;
	}

	public int getPriority() {
		return priority;
	}

	public SchemaTools(Properties properties) throws HibernateException {
		this.properties = properties;
		checkModuleScope = new CheckModuleScope(true);
		exceptions = new ArrayList<Throwable>();
	}

	public SchemaTools(Properties properties, CheckModuleScope checkModuleScope)
			throws HibernateException {
		this.properties = properties;
		this.checkModuleScope = checkModuleScope;
		exceptions = new ArrayList<Throwable>();
	}

	public SchemaTools(Properties properties, CheckModuleScope checkModuleScope,
			String specialDBType) throws HibernateException {
		this(properties, checkModuleScope);
		this.specialDBType = specialDBType;
	}

	public void setCheckState(int checkState) {
		this.checkState = checkState;
	}

	public void execute() {
		// Counters and state are reset first, so a poller does not see the previous run's
		// progress.
		DatabaseMetadataFactory.checkCurrentCount = 0;
		DatabaseMetadataFactory.checkAllCount = 0;
		checkState = 0;
		logger.info("开始执行数据库检测...");
		final long start = System.currentTimeMillis();
		exceptions.clear();

		// Built outside the try, so a failure here or in resolving the dialect propagates without
		// being added to exceptions, and checkState stays 0.
		final ConfigurationWrapper configuration = new ConfigurationWrapper(
				configurationFactory.build(properties));

		Dialect dialect = Dialect.getDialect(properties);
		DatasourceConnectionProviderImpl connectionProvider = null;
		try {
			connectionProvider = new DatasourceConnectionProviderImpl();
			connectionProvider.setDataSource(KmssDataSourceFactory
					.createDataSource());
			connectionProvider.configure(new HashMap<String, Object>());
			checkMessage = ResourceUtil
					.getString("sys-admin:sysAdminDbchecker.check.message1");

			ICheckerContext checkerContext = new CheckerContext(
					checkResultManager, configuration, connectionProvider,
					dialect, checkModuleScope);
			DatabaseMetadata databaseMetadata = DatabaseMetadataFactory
					.newDatabaseMetadata(configuration, connectionProvider,
							dialect, checkerContext);
			checkerContext.setDatabaseMetadata(databaseMetadata);
			// ---------------准备配置信息------------------- END

			checkMessage = ResourceUtil
					.getString("sys-admin:sysAdminDbchecker.check.message2");

			List<Map<String, String>> configs = PluginUtil.getConfigs();
			String bean, priority, name;
			ISchemaChecker schemaChecker;
			DatabaseMetadataFactory.checkCurrentCount = 0;
			// The total counts every config, including those the filter skips, and the current
			// count below rises for each of them. A completed loop therefore ends with both counts
			// equal.
			DatabaseMetadataFactory.checkAllCount = configs.size();

			for (Map<String, String> map : configs) {
				bean = map.get("bean");
				priority = map.get("priority");
				name = map.get("name");
				if (specialDBType != null) {
					if (name != null
							&& name.startsWith(SPECIAL_DB_BEAN_NAME_PREFIX
									+ specialDBType)) {

						schemaChecker = (ISchemaChecker) ClassUtils
								.forName(bean).newInstance();
						// An unrecognised priority code makes parse return null, so this line
						// throws and the catch below ends the whole pass.
						this.priority = PriorityType.parse(priority)
								.getPriority();
						schemaChecker.check(checkerContext);
					}
				} else {
					if (name != null
							&& !name.startsWith(SPECIAL_DB_BEAN_NAME_PREFIX)) {
						schemaChecker = (ISchemaChecker) ClassUtils
								.forName(bean).newInstance();
						this.priority = PriorityType.parse(priority)
								.getPriority();
						schemaChecker.check(checkerContext);
					}
				}
				DatabaseMetadataFactory.checkCurrentCount++;
			}
		} catch (Exception e) {
			// The first failing checker stops the loop. The cause is recorded and rethrown as an
			// unchecked exception.
			exceptions.add(e);
			logger.error("数据库检测出现错误!", e);
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			checkState = 1;
			if (connectionProvider != null) {
				HibernateWrapper.closeConnectionProvider(connectionProvider);
			}
			// Logs whole seconds using integer division, so 2500 ms is logged as 2.
			logger.info("数据库检测完成。总耗时："
					+ (System.currentTimeMillis() - start) / 1000 + "秒");
		}
	}

	public List<Throwable> getExceptions() {
		return exceptions;
	}

	public Map<String, Object> getProgressXMLData() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("checkState", checkState);
		data.put("checkAllCount", DatabaseMetadataFactory.checkAllCount);
		data.put("checkCurrentCount",
				DatabaseMetadataFactory.checkCurrentCount);
		data.put("checkMessage", checkMessage);
		return data;
	}
}
