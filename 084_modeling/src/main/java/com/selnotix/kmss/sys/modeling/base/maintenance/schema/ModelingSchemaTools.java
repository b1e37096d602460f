/*
 * Runs the modeling database check and exposes its progress. modelingCheckExecute builds a
 * Hibernate configuration and dialect from the properties and opens a connection provider on the
 * platform data source. It then builds a checker context and database metadata, creates each
 * configured checker by reflection, and calls check with the caller's table map. Progress is kept
 * in static counters on DatabaseMetadataFactory and in checkState and checkMessage, which
 * getProgressXMLData reads. configurationFactory and checkResultManager must be set before a run,
 * and the manager must be a ModelingCheckResultDetailManager because the finally block casts it.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.schema;

import com.selnotix.kmss.sys.admin.dbchecker.configuration.IConfigurationFactory;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckModuleScope;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckResultManager;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.PriorityType;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadataFactory;
import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.sys.modeling.base.maintenance.util.ModelingPluginUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.connections.internal.DatasourceConnectionProviderImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingSchemaTools {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    private Properties properties;

    private CheckModuleScope checkModuleScope;

    /**
     * When non-null, only checkers whose name contains this text run; when null, checkers whose
     * name starts with the "###" prefix are skipped.
     */
    protected String specialDBType = null;

    /**
     * Cleared at the start of each run; it receives the exception that aborts a run.
     */
    private List<Throwable> exceptions = new ArrayList<>();

    protected static final String SPECIAL_DB_BEAN_NAME_PREFIX = "###";

    private IConfigurationFactory configurationFactory;

    /**
     * Priority of the checker now running; ModelingCheckResultDetailManager copies it into results
     * added without a priority.
     */
    private int priority;

    /**
     * Set to 0 when a run starts and to 1 when it ends, whether it succeeded or failed.
     */
    private int checkState;

    private String checkMessage;

    private ICheckResultManager checkResultManager;

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    public int getPriority() {
        return priority;
    }

    public void setCheckResultManager(ICheckResultManager checkResultManager) {
        this.checkResultManager = checkResultManager;
    }

    public ICheckResultManager getCheckResultManager() {
        return checkResultManager;
    }

    public ModelingSchemaTools(Properties properties) throws HibernateException {
        this.properties = properties;
        this.checkModuleScope = new CheckModuleScope(true);
    }

    public ModelingSchemaTools(Properties properties, CheckModuleScope checkModuleScope) throws HibernateException {
        this.properties = properties;
        this.checkModuleScope = checkModuleScope;
    }

    public ModelingSchemaTools(Properties properties, CheckModuleScope checkModuleScope, String specialDBType) throws HibernateException {
        this.properties = properties;
        this.checkModuleScope = checkModuleScope;
        this.specialDBType = specialDBType;
    }

    public CheckModuleScope getCheckModuleScope() {
        return checkModuleScope;
    }

    public void setCheckModuleScope(CheckModuleScope checkModuleScope) {
        this.checkModuleScope = checkModuleScope;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public IConfigurationFactory getConfigurationFactory() {
        return configurationFactory;
    }

    public void setConfigurationFactory(IConfigurationFactory configurationFactory) {
        this.configurationFactory = configurationFactory;
    }

    @SuppressWarnings("all")
    public void modelingCheckExecute(Map checkTablesMap) {
        // The counters are static, so every instance shares them; resetting here makes a new run
        // report progress from zero.
        DatabaseMetadataFactory.checkCurrentCount = 0;// 重置
        DatabaseMetadataFactory.checkAllCount = 0;// 重置
        checkState = 0;
        logger.info("开始执行数据库检测...");
        final long start = System.currentTimeMillis();
        exceptions.clear();
        // Fails if configurationFactory was never set.
        final ConfigurationWrapper configuration = new ConfigurationWrapper(configurationFactory.build(properties));
        final Dialect dialect = Dialect.getDialect(properties);
        DatasourceConnectionProviderImpl connectionProvider = null;
        try {
            connectionProvider = new DatasourceConnectionProviderImpl();
            connectionProvider.setDataSource(KmssDataSourceFactory.createDataSource());
            // The data source was set just before, so configure is given no settings.
            connectionProvider.configure(new HashMap<String, Object>());
            checkMessage = ResourceUtil.getString("sys-modeling-base:modelingDbchecker.check.message1");
            final ICheckerContext checkerContext = new CheckerContext(checkResultManager, configuration, connectionProvider, dialect, checkModuleScope);
            logger.info("初始化 DatabaseMetadata start");
            // The metadata is built with the context and then stored back into it, so checkers
            // reach both through the one context object.
            final DatabaseMetadata databaseMetadata = DatabaseMetadataFactory.newDatabaseMetadata(configuration, connectionProvider, dialect, checkerContext);
            checkerContext.setDatabaseMetadata(databaseMetadata);
            logger.info("初始化 DatabaseMetadata end.", databaseMetadata.toString());
            checkMessage = ResourceUtil.getString("sys-modeling-base:modelingDbchecker.check.message2");
            List<Map<String, String>> configs = ModelingPluginUtil.getConfigs();
            // Reset again after the metadata step, so the counters track checkers only: with 5
            // config entries, progress goes from 0 of 5 to 5 of 5.
            DatabaseMetadataFactory.checkCurrentCount = 0;// 重置
            DatabaseMetadataFactory.checkAllCount = configs.size();
            logger.info("开始执行每个 Checker start");
            for (Map<String, String> map : configs) {
                String bean = map.get("bean");
                String priority = map.get("priority");
                String name = map.get("name");

                // With specialDBType "abc", a checker named "x_abc" runs and "x_def" does not;
                // without it, "###abc" is skipped and "x_def" runs. A null name is skipped in both
                // modes.
                if (specialDBType != null) {
                    if (name != null && name.contains(specialDBType)) {
                        final IModelingSchemaChecker schemaChecker = (IModelingSchemaChecker) ClassUtils.forName(bean).newInstance();
                        // The priority is set before check so that results the checker adds
                        // without a priority receive this checker's value.
                        this.priority = PriorityType.parse(priority).getPriority();
                        schemaChecker.check(checkerContext, checkTablesMap);
                    }
                } else {
                    if (name != null && !name.startsWith(SPECIAL_DB_BEAN_NAME_PREFIX)) {
                        final IModelingSchemaChecker schemaChecker = (IModelingSchemaChecker) ClassUtils.forName(bean).newInstance();
                        this.priority = PriorityType.parse(priority).getPriority();
                        logger.info("doing checker for {}", schemaChecker.getClass());
                        schemaChecker.check(checkerContext, checkTablesMap);
                    }
                }
                // Counted for every config entry, including skipped ones, so a successful run ends
                // with the current count equal to the total.
                DatabaseMetadataFactory.checkCurrentCount++;// 累加
            }
        } catch (Exception e) {
            exceptions.add(e);
            logger.error("数据库检测出现错误!", e);
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // This block runs after both success and failure: the state becomes 1 and the provider
            // is closed even after an exception.
            checkState = 1;
            if (connectionProvider != null)
                HibernateWrapper.closeConnectionProvider(connectionProvider);
            logger.info("数据库检测各级别数量：");
            ModelingCheckResultDetailManager checkResultDetailManager = (ModelingCheckResultDetailManager) this.checkResultManager;
            // These sizes count modules with results at each level, not individual results.
            logger.info("ERROR {},Number:{}", LevelType.ERROR.getInfo(), checkResultDetailManager.getErrorCheckResultDetail().size());
            logger.info("WARN {},Number:{}", LevelType.WARN.getInfo(), checkResultDetailManager.getWarnCheckResultDetail().size());
            logger.info("SUGGEST {},Number:{}", LevelType.SUGGEST.getInfo(), checkResultDetailManager.getSuggestCheckResultDetail().size());
            logger.info("INFO {},Number:{}", LevelType.INFO.getInfo(), checkResultDetailManager.getInfoCheckResultDetail().size());
            logger.info("执行每个 Checker end");
            // Integer division truncates, so a run of 2500 ms is logged as 2 seconds.
            logger.info(new StringBuilder("数据库检测完成。总耗时：").append((System.currentTimeMillis() - start) / 1000).append("秒").toString());
        }
    }

    /**
     * Builds a new map on every call, so the caller gets a snapshot of the state and counters at
     * that moment.
     */
    public Map<String, Object> getProgressXMLData() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("checkState", checkState);
        data.put("checkAllCount", DatabaseMetadataFactory.checkAllCount);
        data.put("checkCurrentCount", DatabaseMetadataFactory.checkCurrentCount);
        data.put("checkMessage", checkMessage);

        return data;
    }

}
