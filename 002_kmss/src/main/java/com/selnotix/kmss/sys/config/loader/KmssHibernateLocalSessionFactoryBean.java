/*
 * Extends Spring's Hibernate 5 session factory bean to settle the effective hibernate.hbm2ddl.auto
 * value, add custom Hibernate service classes and optional Redisson second-level cache settings,
 * pick a database adapter by dialect, and gate startup on a licence check for the national
 * edition. After startup, putIntoSessionFactory can add new entity mappings while the system runs:
 * it builds a temporary service registry and metadata, updates the database schema, then merges
 * identifier generators, metamodel, entity bindings and tables into the live factory and into
 * HibernateWrapper's metadata by reflection. Static fields carry the hbm2ddl state between the two
 * instantiations Spring may perform.
 */
package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.framework.spring.core.IConfigLocationAware;
import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.sys.hibernate.HQLDialectFactory;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;
import com.selnotix.kmss.sys.hibernate.IDynamicMetadataBuilder;
import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.sys.hibernate.spi.KmssASTQueryTranslatorFactory;
import com.selnotix.kmss.sys.hibernate.spi.KmssBatchBuilder;
import com.selnotix.kmss.sys.hibernate.spi.KmssMetadataImpl;
import com.selnotix.kmss.sys.hibernate.spi.KmssMetadataSources;
import com.selnotix.kmss.sys.hibernate.spi.KmssSessionFactoryProxy;
import com.selnotix.kmss.sys.hibernate.spi.KmssSpringSessionContext;
import com.selnotix.kmss.sys.hibernate.tool.schema.internal.KmssHibernateSchemaManagementTool;
import com.selnotix.kmss.sys.hibernate.tool.schema.internal.KmssSchemaFilterProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeMap;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.hibernate.Interceptor;
import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.jaxb.spi.Binding;
import org.hibernate.boot.internal.MetadataImpl;
import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.relational.Namespace;
import org.hibernate.boot.registry.BootstrapServiceRegistry;
import org.hibernate.boot.registry.BootstrapServiceRegistryBuilder;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.boot.registry.internal.StandardServiceRegistryImpl;
import org.hibernate.boot.spi.MetadataImplementor;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.config.spi.ConfigurationService;
import org.hibernate.engine.jdbc.spi.JdbcServices;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.RootClass;
import org.hibernate.mapping.Table;
import org.hibernate.metamodel.internal.JpaMetaModelPopulationSetting;
import org.hibernate.metamodel.internal.MetamodelImpl;
import org.hibernate.tool.hbm2ddl.SchemaUpdate;
import org.hibernate.tool.schema.Action;
import org.hibernate.tool.schema.JdbcMetadaAccessStrategy;
import org.hibernate.tool.schema.TargetType;
import org.hibernate.type.internal.TypeConfigurationRegistry;
import org.hibernate.type.spi.TypeConfiguration;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.util.ReflectionUtils;

public class KmssHibernateLocalSessionFactoryBean extends
		LocalSessionFactoryBean implements IConfigLocationAware {

	/**
	 * Shared by all instances, since the class is static.
	 */
	private final static Logger logger = LoggerFactory
			.getLogger(KmssHibernateLocalSessionFactoryBean.class);

	/**
	 * The hbm2ddl.auto value given to the temporary configuration in putIntoSessionFactory, so
	 * incremental loads always update the schema.
	 */
	private static String HBM2DDL_AUTO = "update";

	/**
	 * Static so the value read from the common hibernate.xml on the first instantiation is kept;
	 * it is only read again from XML while it is still null.
	 */
	private static String hbm2ddlAuto;

	/**
	 * When not null, overrides both the XML and the kmssconfig value inside afterPropertiesSet.
	 */
	private static String hbm2ddlAutoByManual;

	/**
	 * Static toggle: true after the first afterPropertiesSet, reset to false by the second, which
	 * tells the two runs apart.
	 */
	private static boolean isInitialized = false;

	/**
	 * Put into the Hibernate properties as "redisson.client" when the Redisson region factory is
	 * used.
	 */
	private RedissonClient redissonClient;

	/**
	 * 提取标识符名称
	 * 
	 * @param identifier
	 * @return
	 */
	private String extractName(Identifier identifier) {
		// render() turns the identifier into its text form; a missing catalog or schema comes
		// through as null.
		return identifier == null ? null : identifier.render();
	}

	/**
	 * 合并IdentifierGenerators
	 * 
	 * @param newServiceRegistry
	 * @param newMetadata
	 * @param sessionFactory
	 * @throws IllegalAccessException
	 */
	private void mergeIdentifierGenerators(
			StandardServiceRegistryImpl newServiceRegistry,
			MetadataImplementor newMetadata, KmssSessionFactoryProxy sessionFactory)
			throws IllegalAccessException {

		// identifierGenerators is a private field of SessionFactoryImpl, so it is reached by
		// reflection and changed in place on the live factory.
		Field field = ReflectionUtils.findField(SessionFactoryImpl.class,
				"identifierGenerators");
		field.setAccessible(true);
		Object value = field
				.get(sessionFactory.getSessionFactoryImplementor());
		@SuppressWarnings("unchecked")
		final Map<String, IdentifierGenerator> identifierGenerators = (Map<String, IdentifierGenerator>) value;

		final JdbcServices newJdbcServices = newServiceRegistry
				.getService(JdbcServices.class);

		// Inherited subclasses are skipped because the root class of a hierarchy owns the
		// identifier; the cast to RootClass below depends on this filter.
		newMetadata.getEntityBindings().stream()
				.filter(model -> !model.isInherited()).forEach(model -> {
					IdentifierGenerator generator = model.getIdentifier()
							.createIdentifierGenerator(
									newMetadata.getIdentifierGeneratorFactory(),
									newJdbcServices.getJdbcEnvironment()
											.getDialect(),
									extractName(newMetadata.getDatabase()
											.getDefaultNamespace().getName()
											.getCatalog()),
									extractName(newMetadata.getDatabase()
											.getDefaultNamespace().getName()
											.getSchema()),
									(RootClass) model);

					// Only entities whose name starts with "ekp_" get their generator registered;
					// generators are still built for all others but then dropped. Because this
					// runs before excludeMetadata, an existing "ekp_" entity also gets its
					// generator replaced.
					if (model.getEntityName().startsWith("ekp_")) {
						identifierGenerators.put(model.getEntityName(),
								generator);
					}
				});

	}

	/**
	 * 合并Metadata
	 * 
	 * @param newMetadata
	 * @throws IllegalAccessException
	 */
	private void mergeMetadata(MetadataImplementor newMetadata)
			throws IllegalAccessException {
		// Reads the private entityBindingMap of the live metadata held by HibernateWrapper and of
		// the new metadata with the same Field object.
		Field field = ReflectionUtils.findField(MetadataImpl.class,
				"entityBindingMap");
		field.setAccessible(true);
		Object value = field.get(HibernateWrapper.getMetadata());

		@SuppressWarnings("unchecked")
		Map<String, PersistentClass> entityBindingMap = (Map<String, PersistentClass>) value;
		Object newValue = field.get(newMetadata);

		@SuppressWarnings("unchecked")
		Map<String, PersistentClass> newEntityBindingMap = (Map<String, PersistentClass>) newValue;

		// putAll overwrites a live binding when the new metadata holds the same entity name, so by
		// this point excludeMetadata has already removed names the caller did not want replaced.
		entityBindingMap.putAll(newEntityBindingMap);
	}

	/**
	 * 合并实体Metamodel
	 * 
	 * @param newMetadata
	 * @param serviceRegistry
	 * @param sessionFactory
	 */
	private void mergeMetamodel(MetadataImplementor newMetadata,
			StandardServiceRegistry serviceRegistry,
			KmssSessionFactoryProxy sessionFactory) {
		// Initializes the live factory's metamodel again with the new metadata, so the entity
		// persisters for new mappings become known to running sessions.
		final MetamodelImpl metamodelImpl = (MetamodelImpl) sessionFactory
				.getMetamodel();

		// The current registry's settings are copied into a plain map only to work out the JPA
		// metamodel population setting.
		Map<String, Object> configurationValues = new HashMap<String, Object>();
		configurationValues.putAll(serviceRegistry.getService(
				ConfigurationService.class).getSettings());

		metamodelImpl.initialize(
				newMetadata,
				JpaMetaModelPopulationSetting
						.determineJpaMetaModelPopulationSetting(configurationValues));
	}

	/**
	 * 从Metadata中排除已存在的实体，仅保留新增的实体映射
	 * 
	 * @param newMetadata
	 * @param modelList
	 *            即使已存在也保留的实体名列表
	 */
	private void excludeMetadata(MetadataImplementor newMetadata,
			List<String> modelList) {
		Field field;
		try {
			field = ReflectionUtils.findField(MetadataImpl.class,
					"entityBindingMap");
			field.setAccessible(true);
			Object value = field.get(HibernateWrapper.getMetadata());

			@SuppressWarnings("unchecked")
			Map<String, PersistentClass> entityBindingMap = (Map<String, PersistentClass>) value;
			Object newValue = field.get(newMetadata);

			@SuppressWarnings("unchecked")
			Map<String, PersistentClass> newEntityBindingMap = (Map<String, PersistentClass>) newValue;

			// 获取所有已存在的实体
			Iterator<String> iterator = newEntityBindingMap.keySet().iterator();
			List<String> removeList = new ArrayList<String>();
			while (iterator.hasNext()) {
				String entityName = iterator.next();
				if (entityBindingMap.containsKey(entityName)) {
					removeList.add(entityName);
				}
			}

			// Names in modelList are kept even when they already exist, so their live binding is
			// replaced later by mergeMetadata.
			for (String key : modelList) {
				removeList.remove(key);
			}

			for (String key : removeList) {
				newEntityBindingMap.remove(key);

			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 配置扩展数据源
	 */
	private void setExtraDataSource() {
		// 获取配置并设置扩展数据池
		String driverClass = ResourceUtil
				.getKmssConfigString("adapter.datasource.connection.driverClass");
		String url = ResourceUtil
				.getKmssConfigString("adapter.datasource.connection.url");
		String username = ResourceUtil
				.getKmssConfigString("adapter.datasource.connection.userName");
		String password = ResourceUtil
				.getKmssConfigString("adapter.datasource.connection.password");

		// The extra pool is built only when driver, URL, user name and password are all non-blank;
		// if any is missing or only whitespace, HibernateContext keeps whatever extra data source
		// it had.
		if (StringUtils.isNotBlank(driverClass)
				&& StringUtils.isNotBlank(url)
				&& StringUtils.isNotBlank(username)
				&& StringUtils.isNotBlank(password)) {
			// Only the four connection properties are set; every other pool setting keeps the
			// BasicDataSource default.
			BasicDataSource extraDataSource = new BasicDataSource();
			extraDataSource.setDriverClassName(driverClass);
			extraDataSource.setUrl(url);
			extraDataSource.setUsername(username);
			extraDataSource.setPassword(password);
			HibernateContext.setExtraDataSource(extraDataSource);
		}

	}

	/**
	 * 构建扩展数据源外键关系
	 * 
	 * @param newMetadata
	 */
	private void setExtraForeignKey(MetadataImplementor newMetadata) {
		// 表名,表
		Map<String, Table> foreignKeyTableMap = new HashMap<String, Table>();

		// Collects the tables of every namespace in the new metadata keyed by plain table name;
		// tables sharing a name in different namespaces overwrite each other, with the last one
		// iterated kept.
		Iterator<Namespace> namespaceIterator = newMetadata.getDatabase()
				.getNamespaces().iterator();
		while (namespaceIterator.hasNext()) {
			Namespace namespace = namespaceIterator.next();
			for (Table table : namespace.getTables()) {
				foreignKeyTableMap.put(table.getName(), table);
			}
		}

		// The configured notify SQL is handed to the adapter with the new tables; the adapter
		// builds the foreign key relations.
		String fkNotifySql = ResourceUtil.getKmssConfigString(
				"adapter.datasource.fkNotifySql");

		HibernateContext.getDataBaseAdapter()
				.buildForeignKeyRelation(
						foreignKeyTableMap, null, fkNotifySql);

		// The map is only local scratch data, emptied once the adapter call returns.
		foreignKeyTableMap.clear();
		foreignKeyTableMap = null;
	}

	/**
	 * The hibernate.xml files found by the Hibernate loader become the configuration files of
	 * this factory (their properties and mappings).
	 */
	public void setConfigLocationMap(
			Map<FrameworkName, String[]> locationPatternsMap) {
		// A null map or a missing Hibernat entry leaves the config locations as they were.
		String[] locations = locationPatternsMap == null ? null
				: locationPatternsMap.get(FrameworkName.Hibernat);
		if (locations != null) {
			Resource[] resources = new Resource[locations.length];
			for (int i = 0; i < locations.length; i++) {
				// Each pattern is resolved as a single Spring resource, so each location string
				// names one file rather than a wildcard set.
				resources[i] = new DefaultResourceLoader().getResource(locations[i]);
				logger.info("Hibernate configuration {}", locations[i]);
			}
			setConfigLocations(resources);
		}
	}

	public void setRedissonClient(RedissonClient redissonClient) {
		this.redissonClient = redissonClient;
	}

	/**
	 * Runs on each Spring instantiation and settles hibernate.hbm2ddl.auto before calling the
	 * parent's afterPropertiesSet. The first run only sets isInitialized. A second run resets it
	 * and continues only when the first run left HibernateContext.HBM2DDL_AUTO at "part-update":
	 * that is switched to "update" and the second-attempt flag is set. Any other value blocks the
	 * thread in sleep, so the bean is never rebuilt again.
	 */
	public void afterPropertiesSet() throws IOException {
		// 避免Spring循环实例化：第二次实例化时仅在part-update方式下重新启动一次
		if (!isInitialized) {
			// 第一次实例化
			isInitialized = true;
		} else {
			// 第二次实例化，需要判断有没有修改了hbm2ddl.auto为part-update
			isInitialized = false;
			if (HibernateContext.HBM2DDL_AUTO.equals("part-update")) {
				logger.warn("Try starting EKP again.");
				HibernateContext.HBM2DDL_AUTO = "update";
				HibernateContext.SECOND_ATTEMPT_TO_START = true;
			} else {
				logger.error(
						"避免EKP启动失败时，Spring在死循环实例化Bean,导致启动无法退出,现强行退出启动!");
				// 不是part-update方式实例化，会导致不断重新死循环实例化。
				logger.error("启动失败原因,请查看日志文件!");
				try {
					// Sleeping for Long.MAX_VALUE milliseconds blocks the startup thread
					// indefinitely rather than letting Spring instantiate the bean again.
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// The properties passed to setHibernateProperties are edited in place; a new set is used
		// when none were given.
		Properties props = getHibernateProperties();

		if (null == props) {
			props = new Properties();
		}
		// 读取 HBM2DDL_AUTO 配置
		Field field = ReflectionUtils.findField(this.getClass(),
				"configLocations");
		field.setAccessible(true);
		Resource[] configLocations = (Resource[]) ReflectionUtils.getField(
				field, this);
		Resource commonHxmlResource = null;
		for (Resource resource : configLocations) {
			URL url = resource.getURL();
			// indexOf must be greater than 0, so the path has to contain the common hibernate.xml
			// segment after some prefix, as an absolute path does.
			if (url.getPath()
					.indexOf("/KmssConfig/sys/common/hibernate.xml")
					> 0) {
				commonHxmlResource = resource;
				break;
			}
		}
		SAXReader reader = new SAXReader();
		try {
			Document document = reader.read(commonHxmlResource.getFile());
			String XPATH_HQL = "//hibernate-configuration/session-factory/property[@name='hibernate.hbm2ddl.auto']";
			Node hbm2ddlNode = document.selectSingleNode(XPATH_HQL);
			// Priority, lowest first: this XML value, then the kmssconfig value, then
			// hbm2ddlAutoByManual. Example: XML "update", kmssconfig "part-update", manual null
			// gives hbm2ddlAuto "part-update" while props gets "update".
			if (hbm2ddlNode != null && hbm2ddlAuto == null) {
				hbm2ddlAuto = hbm2ddlNode.getText();
				logger.info("/sys/common/hibernate.xml {}={}",
						"hibernate.hbm2ddl.auto", hbm2ddlAuto);
			}
			String hbm2ddlConfig = ResourceUtil
					.getKmssConfigString("hibernate.hbm2ddl.auto");
			if (hbm2ddlConfig != null) {
				hbm2ddlAuto = hbm2ddlConfig;
				props.put("hibernate.hbm2ddl.auto",
						hbm2ddlConfig);
				logger.info("kmssconfig.properties reset {}={}",
						"hibernate.hbm2ddl.auto", hbm2ddlConfig);
			}
			// "part-update" is not a Hibernate action, so the properties Hibernate reads get
			// "update" (Action.UPDATE lower-cased), while hbm2ddlAuto keeps "part-update" for
			// HibernateContext.
			if ("part-update".equals(hbm2ddlAuto)) {
				props.put("hibernate.hbm2ddl.auto",
						Action.UPDATE.name().toLowerCase());
				logger.info("reset {}={}",
						"hibernate.hbm2ddl.auto",
						Action.UPDATE.name().toLowerCase());
			}
			if (hbm2ddlAutoByManual != null) {
				hbm2ddlAuto = hbm2ddlAutoByManual;
				if ("part-update".equals(hbm2ddlAutoByManual)) {
					props.put("hibernate.hbm2ddl.auto",
							Action.UPDATE.name().toLowerCase());
					logger.info("reset {}={}",
							"hibernate.hbm2ddl.auto",
							Action.UPDATE.name().toLowerCase());
				} else {
					props.put("hibernate.hbm2ddl.auto", hbm2ddlAutoByManual);
					logger.info("reset {}={}",
							"hibernate.hbm2ddl.auto", hbm2ddlAutoByManual);
				}
			}
			// Only the first run publishes the value; on the second run HibernateContext already
			// holds "update", set in the branch above.
			if (isInitialized) {
				HibernateContext.HBM2DDL_AUTO = hbm2ddlAuto;
			}
			logger.info("hibernate spi final value {}={}",
					"hibernate.hbm2ddl.auto", HibernateContext.HBM2DDL_AUTO);
			logger.info("hibernate final value {}={}",
					"hibernate.hbm2ddl.auto",
					props.get("hibernate.hbm2ddl.auto"));
			// Schema creation and update go through the custom management tool named here.
			props.put(
					"hibernate.schema_management_tool",
					KmssHibernateSchemaManagementTool.class.getCanonicalName());
		} catch (DocumentException e) {
			logger.error("Read file {} error {}",
					commonHxmlResource.getFile(), e);
		}

		// Cache settings are added only when Redis caching of Hibernate is enabled.
		if (RedisConfig.HIBERNATECACHE_ENABLED) {
			setHibernateCacheConfig(props);
		}
		props.setProperty("hibernate.hbm2ddl.schema_filter_provider",
				KmssSchemaFilterProvider.class.getCanonicalName());

		// 当前使用的Session
		props.setProperty("hibernate.current_session_context_class",
				KmssSpringSessionContext.class.getCanonicalName());

		// 设置QueryTranslatorFactory
		props.setProperty("hibernate.query.factory_class",
				KmssASTQueryTranslatorFactory.class.getCanonicalName());

		// These settings plug the custom schema filter, current-session context, query translator
		// and JDBC batch builder into Hibernate.
		props.setProperty("hibernate.jdbc.batch.builder",
				KmssBatchBuilder.class.getCanonicalName());

		// HibernateContext receives the same Properties object the parent bean will use.
		HibernateContext.setProperties(props);

		// hibernate.dialect must be present here; setHibernateProperties has already replaced it
		// with the class name from HQLDialectFactory, so adapters are matched against that mapped
		// name.
		String dialectClass = props.get("hibernate.dialect")
				.toString();

		// 按方言查找数据库适配器
		if (null == HibernateContext.getDataBaseAdapter()) {

			// Adapters are found through ServiceLoader; the first whose dialect() equals the
			// dialect class wins, and a set adapter is never replaced.
			ServiceLoader<IDataBaseAdapter> loaders = ServiceLoader
					.load(IDataBaseAdapter.class);

			for (IDataBaseAdapter dbAdapter : loaders) {
				if (dbAdapter.dialect().equals(dialectClass)) {
					HibernateContext.setDataBaseAdapter(dbAdapter);
					break;
				}
			}
		}

		setExtraDataSource();

		if (HibernateContext.getDataBaseAdapter() != null) {

			// The adapter sees the final properties before the parent builds the session factory.
			HibernateContext.getDataBaseAdapter().afterPropertiesSet(props);

			// In the national edition the parent only builds the factory when the first
			// IDynamicMetadataBuilder found by ServiceLoader reports the licence as present;
			// otherwise no factory is built and the null check below ends the method.
			if (HibernateContext.getDataBaseAdapter().isEditionNational()) {
				// 信创环境
				IDynamicMetadataBuilder dynamicMetadataBuilder = null;
				ServiceLoader<IDynamicMetadataBuilder> metadataLoaders = ServiceLoader
						.load(IDynamicMetadataBuilder.class);
				for (IDynamicMetadataBuilder builder : metadataLoaders) {
					dynamicMetadataBuilder = builder;
					break;
				}
				logger.info("启动的环境需要信创许可!");
				if (dynamicMetadataBuilder.getEditionNational()) {
					// 进入正式启动流程
					super.afterPropertiesSet();
				} else {
					// 停止启动
					logger.warn("没有启动的环境需要信创许可!");
				}
			} else {
				super.afterPropertiesSet();
			}
		} else {
			super.afterPropertiesSet();
		}

		// Null here means the parent's afterPropertiesSet was skipped by the licence check.
		SessionFactory sessionFactory = super.getObject();

		if (null == sessionFactory) {
			logger.error("启动需要信创许可环境失败!");
			return;
		}
		final MetamodelImpl metamodelImpl = (MetamodelImpl) sessionFactory
				.getMetamodel();
		// HibernateContext only gets a dialect when the factory's dialect is a KmssDialect.
		final Dialect dialect = metamodelImpl.getSessionFactory().getDialect();
		if (dialect instanceof KmssDialect) {
			HibernateContext.setKmssDialect((KmssDialect) dialect);
		}
		logger.info("LocalSessionFactoryBean Finish!");
	}

	/**
	 * Maps the configured dialect through HQLDialectFactory and writes it back before the parent
	 * stores the properties, so the parent and afterPropertiesSet see the mapped dialect class
	 * name.
	 */
	public void setHibernateProperties(Properties hibernateProperties) {
		String hibernateDialect = hibernateProperties
				.getProperty("hibernate.dialect");

		// 获取HQL方言
		String dialect = HQLDialectFactory.getDialectClassName(hibernateDialect);
		hibernateProperties.setProperty("hibernate.dialect", dialect);

		super.setHibernateProperties(hibernateProperties);

		// 打印方言
		logger.info("系统加载的驱动类为[{}]", hibernateProperties
				.getProperty("hibernate.connection.driver_class"));
		logger.info("系统加载的方言为[{}]", hibernateProperties
				.getProperty("hibernate.dialect"));

	}

	public void setEntityInterceptor(Interceptor entityInterceptor) {
		super.setEntityInterceptor(entityInterceptor);
	}

	/**
	 * 获取EKP Hibernate SessionFactory的实例对象
	 * 
	 * @return EKP Hibernate SessionFactory的实例对象
	 */
	public SessionFactory getHibernateSessionFactory() {
		// Returns null when startup stopped before the parent built the factory.
		return super.getObject();
	}

	/**
	 * 重建SessionFactory
	 * 
	 * @return 新建的SessionFactory
	 * @throws Exception
	 */
	public SessionFactory rebuildSessionFactory() throws Exception {
		// Builds a second factory on the current factory's service registry from a new
		// MetadataSources to which no mappings are added here; the bean's own factory is left
		// unchanged and the new one is only returned.
		long startTime = System.currentTimeMillis();

		SessionFactory sessionFactory = getObject();
		StandardServiceRegistry serviceRegistry = sessionFactory
				.getSessionFactoryOptions().getServiceRegistry();
		MetadataSources metadataSources = new MetadataSources(serviceRegistry);
		Metadata metadata = metadataSources.buildMetadata();
		SessionFactory newSessionFactory = metadata.buildSessionFactory();

		long endTime = System.currentTimeMillis();
		// Integer division, so the logged time is in whole seconds, rounded down.
		logger.info("rebuildSessionFactory 运行时间：{}秒",
				(endTime - startTime) / 1000L);

		return newSessionFactory;

	}

	/**
	 * 增量新增实体映射和表
	 * 
	 * @param source
	 */
	public void putIntoSessionFactory(Object source) {
		// The empty list means every entity that already exists is dropped from the new mappings.
		putIntoSessionFactory(source, new ArrayList<String>());
	}

	/**
	 * 增量新增实体映射和表
	 * 
	 * @param source
	 * @param modelList
	 *            即使已存在也保留的实体名列表
	 */
	public void putIntoSessionFactory(Object source,
			List<String> modelList) {

		// Declared outside the try so the finally block can release them even when the build fails
		// partway.
		KmssMetadataSources newMetadataSources = null;
		StandardServiceRegistryImpl newServiceRegistry = null;
		MetadataImplementor newMetadata = null;

		try {

			logger.warn("增量新增实体映射和表 ... start ");

			// 原Configuration配置
			Properties properties = getConfiguration().getProperties();
			Configuration newConfiguration = new Configuration();

			newConfiguration.setProperty("hibernate.hbm2ddl.auto",
					HBM2DDL_AUTO);
			newConfiguration.setProperty("hibernate.dialect",
					properties.getProperty("hibernate.dialect"));
			newConfiguration.setProperty("hibernate.connection.driver_class",
					properties
							.getProperty("hibernate.connection.driver_class"));
			newConfiguration.setProperty("hibernate.connection.url",
					properties.getProperty("hibernate.connection.url"));
			newConfiguration.setProperty("hibernate.connection.username",
					properties.getProperty("hibernate.connection.username"));
			newConfiguration.setProperty("hibernate.connection.password",
					properties.getProperty("hibernate.connection.password"));
			newConfiguration.setProperty(
					"hibernate.hbm2ddl.jdbc_metadata_extraction_strategy",
					JdbcMetadaAccessStrategy.INDIVIDUALLY
							.toString());

			Properties newPproperties = newConfiguration.getProperties();

			// A new bootstrap and standard registry keep the temporary build apart from the live
			// factory's services.
			BootstrapServiceRegistryBuilder builder = new BootstrapServiceRegistryBuilder();
			BootstrapServiceRegistry newBootRegistry = builder.build();

			StandardServiceRegistryBuilder newRegistryBuilder = new StandardServiceRegistryBuilder(
					newBootRegistry);

			newRegistryBuilder.applySettings(newPproperties);

			newServiceRegistry = (StandardServiceRegistryImpl) newRegistryBuilder
					.build();

			newMetadataSources = new KmssMetadataSources(
					newServiceRegistry);

			// The source type picks how mappings are added: a String is XML mapping text, a File
			// is one mapping file or a directory, a HibernateConfiguration gives its parsed XML
			// bindings, and a List gives its File elements. Other types, and non-File list
			// elements, add nothing.
			if (source instanceof String) {
				// XML映射字符串
				String xmlMap = ((String) source);

				logger.info("source addInputStream -> {}", source);

				// The mapping string is encoded as UTF-8.
				newMetadataSources.addInputStream(new ByteArrayInputStream(xmlMap.getBytes(StandardCharsets.UTF_8)));

			} else if (source instanceof File) {
				// 仅处理指定文件
				if (((File) source).isDirectory()) {

					logger.info("source addDirectory -> {}", source);

					// 目录添加所有配置文件
					newMetadataSources.addDirectory((File) source);
				} else {

					logger.info("source addFile -> {}", source);

					// 添加单个配置文件
					newMetadataSources.addFile((File) source);

				}
			} else if (source instanceof HibernateConfiguration) {
				// 配置中已加入的映射（MetadataSources没有公开加入已读映射的方法）
				Method forWrite = ReflectionUtils.findMethod(MetadataSources.class,
						"getXmlBindingsForWrite");
				ReflectionUtils.makeAccessible(forWrite);
				((List<Binding>) ReflectionUtils.invokeMethod(forWrite, newMetadataSources)).addAll(
						((HibernateConfiguration) source).getMetadataSources().getXmlBindings());
			} else if (source instanceof List) {
				// 列表文件
				List<?> list = ((List<?>) source);

				logger.info("source list addFile -> {}", source);

				for (Object o : list) {
					if (o instanceof File) {
						newMetadataSources.addFile((File) o);
					}
				}
			}
			newMetadata = (MetadataImplementor) newMetadataSources
					.buildMetadata();

			// Validation runs before any database change, so a broken mapping fails here with the
			// schema untouched.
			newMetadata.validate();

			setExtraForeignKey(newMetadata);

			SchemaUpdate schemaUpdate = new SchemaUpdate();

			// The schema update is applied only to the database, with the temporary registry and
			// new metadata.
			schemaUpdate.execute(EnumSet.of(TargetType.DATABASE), newMetadata,
					newServiceRegistry);

			final StandardServiceRegistry serviceRegistry = getObject()
					.getSessionFactoryOptions().getServiceRegistry();

			// The live factory is a KmssSessionFactoryProxy; the merges below change it in place.
			KmssSessionFactoryProxy sessionFactory = (KmssSessionFactoryProxy) getObject();

			// 更新IdentifierGenerators
			mergeIdentifierGenerators(newServiceRegistry, newMetadata,
					sessionFactory);

			// 从Metadata中排除已存在的实体，仅保留新增的实体映射
			excludeMetadata(newMetadata, modelList);

			// The metamodel is initialized through a KmssMetadataImpl wrapper around the trimmed
			// metadata.
			KmssMetadataImpl metadataImpl = new KmssMetadataImpl();
			metadataImpl.setMetadata(newMetadata);

			// 更新Metamodel
			mergeMetamodel(metadataImpl, serviceRegistry, sessionFactory);

			// 更新Metadata
			mergeMetadata(newMetadata);

			mergeTables(newMetadata);

			logger.warn("增量新增实体映射和表. end ");
		} catch (Exception e) {
			logger.error("增量新增实体映射和表失败！{}", e);
		} finally {
			if (null != newMetadataSources) {

				TypeConfiguration typeConfiguration = newMetadataSources
						.getTypeConfiguration();

				// Removes the temporary type configuration from the global registry so it is not
				// kept after this call.
				TypeConfigurationRegistry.INSTANCE
						.deregisterTypeConfiguration(typeConfiguration);

				typeConfiguration = null;
			}
			if (null != newServiceRegistry) {
				// Destroys the temporary registry and its services.
				StandardServiceRegistryBuilder.destroy(newServiceRegistry);
			}
		}
	}

	/**
	 * Turns on the second-level and query caches with collection auto-eviction. An explicit region
	 * factory of another class is kept and no Redisson settings are added; the Kmss Redisson
	 * factory, or no factory at all (then it is set), gets the Redisson client and expiry values.
	 */
	private void setHibernateCacheConfig(Properties props) {
		props.put("hibernate.cache.use_second_level_cache", "true");
		props.put("hibernate.cache.use_query_cache", "true");
		props.put("hibernate.cache.auto_evict_collection_cache", "true");
		boolean useRedissonRegionFactory = false;
		if (props.containsKey("hibernate.cache.region.factory_class")) {
			String factoryClass = props
					.getProperty("hibernate.cache.region.factory_class");
			// 应用启用redisson，则应用配置作为优先
			if ("com.selnotix.kmss.sys.cache.hibernate.redis.redisson.KmssRegionFactory"
					.equals(factoryClass)) {
				useRedissonRegionFactory = true;
			}
		} else {
			// 应用层未显示指定factory_class
			useRedissonRegionFactory = true;// 则改为使用redisson
			props.put("hibernate.cache.region.factory_class",
					"com.selnotix.kmss.sys.cache.hibernate.redis.redisson.KmssRegionFactory");
		}
		if (useRedissonRegionFactory) {
			// putIfAbsent keeps a client already placed in the properties.
			props.putIfAbsent("redisson.client", redissonClient);
			// Time-to-live is "0" and max idle time "60000" for entity, query and collection
			// regions alike.
			props.put("hibernate.cache.redisson.entity.expiration.time_to_live",
					"0");
			props.put("hibernate.cache.redisson.query.expiration.time_to_live",
					"0");
			props.put(
					"hibernate.cache.redisson.collection.expiration.time_to_live",
					"0");
			props.put(
					"hibernate.cache.redisson.entity.expiration.max_idle_time",
					"60000");
			props.put(
					"hibernate.cache.redisson.query.expiration.max_idle_time",
					"60000");
			props.put(
					"hibernate.cache.redisson.collection.expiration.max_idle_time",
					"60000");
		}
	}

	/**
	 * 合并数据库表实体
	 * 
	 * @param newMetadata
	 * @throws IllegalAccessException
	 */
	private void mergeTables(MetadataImplementor newMetadata)
			throws IllegalAccessException {
		// Reads the new entity bindings so their tables can be added to the namespace table maps
		// of the live metadata.
		Field field = ReflectionUtils.findField(MetadataImpl.class,
				"entityBindingMap");
		field.setAccessible(true);

		Object newValue = field.get(newMetadata);

		@SuppressWarnings("unchecked")
		Map<String, PersistentClass> newEntityBindingMap = (Map<String, PersistentClass>) newValue;

		// 表名,表
		Map<Identifier, Table> tables = new TreeMap<Identifier, Table>();

		for (Namespace namespace : HibernateWrapper.getMetadata().getDatabase()
				.getNamespaces()) {

			// Namespace keeps its tables in a private field, so it is read and written by
			// reflection.
			field = ReflectionUtils.findField(Namespace.class, "tables");

			field.setAccessible(true);

			@SuppressWarnings("unchecked")
			Map<Identifier, Table> value = (Map<Identifier, Table>) field
					.get(namespace);

			tables.putAll(value);

			for (String className : newEntityBindingMap.keySet()) {

				PersistentClass persistentClass = newEntityBindingMap
						.get(className);

				Table table = persistentClass.getTable();

				// A new table replaces a live one with the same name identifier.
				tables.put(table.getNameIdentifier(), table);

			}

			// The namespace's table map is replaced with a read-only view of the merged map.
			field.set(namespace, Collections.unmodifiableMap(tables));

		}
	}
}
