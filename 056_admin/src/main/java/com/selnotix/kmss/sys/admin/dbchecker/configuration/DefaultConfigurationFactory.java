/*
 * Builds a Hibernate Configuration from Properties: the kmss.cfgs entry names the configuration
 * sources, and every other entry becomes a Hibernate property. build checks the required keys,
 * merges the properties, may set an Oracle default schema, forces hbm2ddl.auto to none, loads the
 * sources, then builds the mappings. Subclasses choose the Configuration type by overriding
 * newConfiguration.
 */
package com.selnotix.kmss.sys.admin.dbchecker.configuration;

import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Oracle9Dialect;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.CollectionUtils;
import org.w3c.dom.Document;

public class DefaultConfigurationFactory implements IConfigurationFactory {

	protected final Log logger = LogFactory.getLog(getClass());

	public static final String CONFIGS = "kmss.cfgs";

	@Override
	public Configuration build(Properties props) {
		// Throws IllegalArgumentException when props is empty or lacks kmss.cfgs or
		// hibernate.dialect.
		Assert.notEmpty(props, "参数不能为空");
		Assert.isTrue(props.containsKey(CONFIGS));
		Assert.isTrue(props.containsKey("hibernate.dialect"), "方言参数[hibernate.dialect]不能为空");
		// 提取CONFIGS
		Object obj = props.get(CONFIGS);
		// The entry is removed from the caller's own Properties so that it is not merged as a
		// Hibernate property.
		props.remove(CONFIGS);

		// 新建配置信息
		Configuration configuration = newConfiguration();
		// 合并配置信息
		CollectionUtils.mergePropertiesIntoMap(props, configuration.getProperties());

		// An explicit default_schema is kept. Otherwise, for Oracle9Dialect or a subclass with
		// both URL and username set, the username becomes the default schema.
		if (!configuration.getProperties().containsKey("hibernate.default_schema")) {
			String hibernateDialect = configuration.getProperty("hibernate.dialect");
			try {
				Class<?> clazz = com.selnotix.kmss.util.ClassUtils.forName(hibernateDialect);

				// 仅oracle方言将连接用户设为默认schema
				if (ClassUtils.isAssignable(Oracle9Dialect.class, clazz)) {
					String url = configuration.getProperty("hibernate.connection.url");
					String user = configuration.getProperty("hibernate.connection.username");
					if (StringUtil.isNotNull(url) && StringUtil.isNotNull(user))
						configuration.setProperty("hibernate.default_schema", user);
				}
			} catch (ClassNotFoundException e) {
				// A missing dialect class, like any other failure in this block, is only logged,
				// and the build goes on without a default schema.
				logger.error(new StringBuilder("类 [").append(hibernateDialect).append("] 没有找到！").toString(), e);
			} catch (Exception e) {
				logger.error(e);
			}

		}

		// 关闭自动更新表结构
		configuration.setProperty("hibernate.hbm2ddl.auto", "none");

		// 装载
		configure(obj, configuration);
		// buildMappings
		configuration.buildMappings();
		return configuration;
	}

	protected Configuration newConfiguration() {
		return new Configuration();
	}

	/**
	 * Dispatches on the runtime type of the kmss.cfgs value. String[] goes through Spring resource
	 * resolution, and a List is walked recursively, so its elements may mix types. URL, String,
	 * File and Document use the matching configure overload, and any other type falls back to
	 * configure() with no argument.
	 */
	private void configure(Object obj, Configuration configuration) {
		if (obj instanceof String[]) {
			configureArr((String[]) obj, configuration);
		} else if (obj instanceof List) {
			List<?> list = (List<?>) obj;
			for (int i = 0; i < list.size(); i++) {
				configure(list.get(i), configuration);
			}
		} else if (obj instanceof URL) {
			configuration.configure((URL) obj);
		} else if (obj instanceof String) {
			// A single String goes to Hibernate as a resource name, while String[] elements are
			// resolved by Spring, for example classpath: locations.
			configuration.configure((String) obj);
		} else if (obj instanceof File) {
			configuration.configure((File) obj);
		} else if (obj instanceof Document) {
			configuration.configure((Document) obj);
		} else {
			configuration.configure();
		}
	}

	private void configureArr(String[] configs, Configuration configuration) {
		PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
		for (int i = 0; i < configs.length; i++) {
			configuration.configure(getResourceUrl(resourcePatternResolver, configs[i]));
		}
	}

	/**
	 * An IOException becomes a HibernateException that names the location, which ends build.
	 */
	private URL getResourceUrl(PathMatchingResourcePatternResolver resolver, String configLocation) throws HibernateException {
		try {
			return resolver.getResource(configLocation).getURL();
		} catch (IOException ioe) {
			throw new HibernateException(new StringBuilder("could not configure from URL: ").append(configLocation).toString(), ioe);
		}
	}
}
