package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.sys.hibernate.spi.MetadataWrapper;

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
		StandardServiceRegistry registry = getStandardServiceRegistryBuilder()
				.applySettings(getProperties()).build();
		this.metadata = metadataSources.getMetadataBuilder(registry).build();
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

}
