package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.sys.hibernate.spi.MetadataWrapper;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Iterator;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.BootstrapServiceRegistryBuilder;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.cfg.Configuration;

/**
 * Hibernate配置：在Configuration之外可构建出映射元数据（Metadata），
 * 供数据库检查等功能读取表和实体映射
 */
public class HibernateConfiguration extends Configuration {

	private final MetadataSources metadataSources;

	private Metadata metadata;

	public HibernateConfiguration() {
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
		Properties settings = new Properties();
		settings.putAll(getProperties());
		// 未配置方言时（仅加入了映射），按系统数据库的方言构建，不连接数据库
		String dialect = ResourceUtil.getKmssConfigString("hibernate.dialect");
		if (!settings.containsKey("hibernate.dialect") && dialect != null) {
			settings.setProperty("hibernate.dialect", dialect);
			settings.setProperty("hibernate.temp.use_jdbc_metadata_defaults", "false");
		}
		StandardServiceRegistry registry = getStandardServiceRegistryBuilder()
				.applySettings(settings).build();
		this.metadata = metadataSources.getMetadataBuilder(registry).build();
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
	 * @return 已加入的映射中的表（org.hibernate.mapping.Table），尚未构建时先构建
	 */
	public Iterator getTableMappings() {
		return getMetadataWrapper().getTableMappings();
	}

	/**
	 * @return 已加入（addFile、addDirectory、addInputStream等）的映射来源
	 */
	public MetadataSources getMetadataSources() {
		return metadataSources;
	}
}
