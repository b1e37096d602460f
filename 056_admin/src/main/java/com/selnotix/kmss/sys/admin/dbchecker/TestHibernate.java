/*
 * Stand-alone entry point that builds a Hibernate session factory from the KMSS connection
 * settings and the plugin hibernate.xml files, then runs an HQL query for every SysOrgPerson and
 * logs the row count. Each setting is copied from ResourceUtil into Properties before
 * KmssConfigurationFactory.build, so all of them must be in place before that call.
 */
package com.selnotix.kmss.sys.admin.dbchecker;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.admin.dbchecker.configuration.KmssConfigurationFactory;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * 这个类主要用于先行测试和验证Hibernate的基本DAO逻辑
 */
public class TestHibernate {
	private static Log logger = LogFactory.getLog(TestHibernate.class);

	@SuppressWarnings("resource")
	public static void main(String[] args) {
		
		Properties properties = new Properties();
		// The thread context binds the current session to the calling thread, which lets
		// getCurrentSession below return a session without opening one by hand.
		properties.setProperty("hibernate.current_session_context_class", "thread");

		properties.setProperty("hibernate.connection.driver_class",
				ResourceUtil
						.getKmssConfigString("hibernate.connection.driverClass"));
		properties
				.setProperty("hibernate.dialect", ResourceUtil
						.getKmssConfigString("hibernate.dialect"));
		properties.setProperty("hibernate.connection.url", ResourceUtil
				.getKmssConfigString("hibernate.connection.url"));
		// The KMSS key is userName while the Hibernate property is username; each KMSS key is
		// mapped to its Hibernate name here.
		properties.setProperty("hibernate.connection.username", ResourceUtil
				.getKmssConfigString("hibernate.connection.userName"));
		properties.setProperty("hibernate.connection.password", ResourceUtil
				.getKmssConfigString("hibernate.connection.password"));
		String path = PluginConfigLocationsUtil.getWebContentPath();
		String[] configs = PluginConfigLocationsUtil
				.getConfigLocationArray(path,
						"hibernate.xml",
						new StringBuilder("file:///").append(
								path).toString());
		// The located config paths go in as a String array, so put is used; setProperty accepts
		// only strings.
		properties.put("kmss.cfgs", configs);

		Configuration configuration = new KmssConfigurationFactory()
				.build(properties);
		
		SessionFactory sessionFactory = configuration.buildSessionFactory();
		Session s = sessionFactory.getCurrentSession();
		// With thread-bound sessions the query must run inside an active transaction, and commit
		// ends it and closes the current session.
		Transaction beginTransaction = s.beginTransaction();

		List<?> list = s.createQuery("from SysOrgPerson").list();
		logger.info(list.size());
		beginTransaction.commit();
	}

}
