/*
 * Supplies authorization code with a Hibernate Configuration and a JdbcTemplate. getConfiguration
 * first asks Spring for the session factory bean itself, since the "&" prefix returns the
 * FactoryBean rather than its product, and returns that bean's Configuration. On any failure it
 * builds a new HibernateConfiguration from the hibernate.xml locations under the web content path.
 * getJdbcTemplate wraps the "dataSource" bean.
 */
package com.selnotix.kmss.sys.authorization.util;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.config.loader.HibernateConfiguration;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.IOException;
import java.net.URL;

import javax.sql.DataSource;

import org.hibernate.HibernateException;
import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

public class ConfigurationUtils {

	private static final Logger logger = LoggerFactory
			.getLogger(ConfigurationUtils.class);

	public static Configuration getConfiguration() {
		try {
			LocalSessionFactoryBean sessionFactoryBean = (LocalSessionFactoryBean) SpringBeanUtil
					.getBean("&sessionFactory");
			return sessionFactoryBean.getConfiguration();
		} catch (Exception e) {
			// The failure is logged only at debug level, and the fallback build below takes over.
			logger.debug("", e);
			String path = ConfigLocationsUtil
					.getWebContentPath();
			String[] configs = ConfigLocationsUtil
					.getConfigLocationArray(
							path,
							"hibernate.xml",
							"file:///" + path);
			HibernateConfiguration configuration = new HibernateConfiguration();
			PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
			// Each location is resolved to a URL and added in array order. Mappings are built
			// once, after all files are loaded.
			for (int i = 0; i < configs.length; i++) {
				configuration
						.configure(getResourceUrl(resourcePatternResolver, configs[i]));
			}
			configuration.buildMappings();
			return configuration;
		}
	}
	
	public static JdbcTemplate getJdbcTemplate() {
		// A new template is created on each call over the same dataSource bean.
		return new JdbcTemplate(getDataSource());
	}

	private static final DataSource getDataSource() {
		return SpringBeanUtil.getApplicationContext()
				.getBean("dataSource", DataSource.class);
	}

	private static URL getResourceUrl(
			PathMatchingResourcePatternResolver resolver, String configLocation)
			throws HibernateException {
		try {
			return resolver.getResource(configLocation).getURL();
		} catch (IOException ioe) {
			// The IOException is rethrown as an unchecked HibernateException naming the location,
			// which aborts the fallback build.
			throw new HibernateException(
					"could not configure from URL: " + configLocation, ioe);
		}
	}

}
