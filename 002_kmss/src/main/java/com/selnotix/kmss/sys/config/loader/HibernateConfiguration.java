/*
 * Extends Hibernate's Configuration so the mapping metadata can be built and kept for reading
 * tables and entity mappings. buildMappings builds a Metadata from the shared MetadataSources, and
 * buildSessionFactory then reuses it instead of binding the sources again. getTableMappings can
 * list tables before any full build by cutting a metadata build short. All of these build their
 * registry through buildRegistry.
 */
package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.sys.hibernate.spi.MetadataWrapper;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.BootstrapServiceRegistryBuilder;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.boot.registry.classloading.internal.ClassLoaderServiceImpl;
import org.hibernate.boot.registry.classloading.spi.ClassLoaderService;
import org.hibernate.boot.spi.MetadataContributor;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Table;

/**
 * Hibernate配置：在Configuration之外可构建出映射元数据（Metadata），
 * 供数据库检查等功能读取表和实体映射
 */
public class HibernateConfiguration extends Configuration {

	private final MetadataSources metadataSources;

	private Metadata metadata;

	public HibernateConfiguration() {
		// One MetadataSources with its own bootstrap registry is given both to the superclass and
		// to the field. Mappings added through Configuration therefore land in the sources this
		// class builds from.
		this(new MetadataSources(new BootstrapServiceRegistryBuilder().build()));
	}

	private HibernateConfiguration(MetadataSources metadataSources) {
		super(metadataSources);
		this.metadataSources = metadataSources;
	}

	/**
	 * 按已加入的映射（含configure读入的配置文件中的映射）和当前属性构建映射元数据
	 */
	@Override
	public void buildMappings() {
		this.metadata = metadataSources.getMetadataBuilder(buildRegistry(null)).build();
	}

	private StandardServiceRegistry buildRegistry(ClassLoaderService classLoader) {
		Properties settings = new Properties();
		settings.putAll(getProperties());
		// 未配置方言时（仅加入了映射），按系统数据库的方言构建，不连接数据库
		String dialect = ResourceUtil.getKmssConfigString("hibernate.dialect");
		// The fallback applies only when the properties lack a dialect and the system
		// configuration supplies one. Turning off the JDBC metadata defaults lets Hibernate start
		// from the dialect alone, without opening a connection.
		if (!settings.containsKey("hibernate.dialect") && dialect != null) {
			settings.setProperty("hibernate.dialect", dialect);
			settings.setProperty("hibernate.temp.use_jdbc_metadata_defaults", "false");
		}
		StandardServiceRegistryBuilder builder = getStandardServiceRegistryBuilder().applySettings(settings);
		// A supplied class loader service replaces the default one in the registry; this is how
		// getTableMappings adds its contributor.
		return classLoader == null ? builder.build() : builder.addService(ClassLoaderService.class, classLoader).build();
	}

	/**
	 * 已构建映射元数据时由它构建：同一映射来源再构建一次会重复登记hbm中的命名查询
	 */
	@Override
	public SessionFactory buildSessionFactory() {
		return metadata == null ? super.buildSessionFactory() : metadata.getSessionFactoryBuilder().build();
	}

	/**
	 * @return 映射元数据的包装，尚未构建时先构建
	 */
	public MetadataWrapper getMetadataWrapper() {
		if (metadata == null) {
			buildMappings();
		}
		return new MetadataWrapper(metadata);
	}

	/**
	 * @return 已加入的映射中的表（org.hibernate.mapping.Table）；尚未构建时只绑定这些映射、不解析关联
	 *         （关联的实体可在别的映射中），在关联的第二遍处理之前停下
	 */
	public Iterator getTableMappings() {
		if (metadata != null) {
			return getMetadataWrapper().getTableMappings();
		}
		List<Table> tables = new ArrayList<Table>();
		RuntimeException bound = new RuntimeException("bound");
		ClassLoaderService classLoader = new ClassLoaderServiceImpl() {
			@Override
			public <S> Collection<S> loadJavaServices(Class<S> serviceContract) {
				List<S> services = new ArrayList<S>(super.loadJavaServices(serviceContract));
				// Hibernate loads MetadataContributor services during the build. The extra
				// contributor copies the tables bound so far into the local list, then throws the
				// sentinel to stop the build there.
				if (serviceContract == MetadataContributor.class) {
					services.add(serviceContract.cast((MetadataContributor) (collector, index) -> {
						tables.addAll(collector.collectTableMappings());
						throw bound;
					}));
				}
				return services;
			}
		};
		try {
			metadataSources.getMetadataBuilder(buildRegistry(classLoader)).build();
		} catch (RuntimeException e) {
			// Only the sentinel, compared by identity, is swallowed; any other failure propagates.
			// The metadata field stays null on this path.
			if (e != bound) {
				throw e;
			}
		}
		return tables.iterator();
	}

	/**
	 * @return 已加入（addFile、addDirectory、addInputStream等）的映射来源
	 */
	public MetadataSources getMetadataSources() {
		return metadataSources;
	}
}
