/*
 * Builds the Hibernate session factory for this module. newConfiguration loads mapping files from
 * the locations passed to setConfigLocationMap and installs the load listeners, so that setter
 * must run before the configuration is built. postProcessConfiguration then fills in an Oracle
 * default schema before the parent's own post-processing. rebuildSessionFactory and
 * putIntoSessionFactory work on the factory kept in SessionFactoryWraper's static holder rather
 * than on a field of this bean.
 */
package com.selnotix.kmss.kms.log.config;

import com.selnotix.kmss.framework.spring.core.IConfigLocationAware;
import com.selnotix.kmss.sys.config.loader.HibernateConfiguration;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.sys.config.loader.SessionFactoryWraper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

import net.sf.cglib.proxy.Enhancer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Oracle9Dialect;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.event.LoadEvent;
import org.hibernate.event.LoadEventListener;
import org.hibernate.event.def.DefaultLoadEventListener;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.proxy.HibernateProxy;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;
import org.springframework.util.ClassUtils;

/**
 * 重写 LocalSessionFactoryBean，以实现从多个配置文件导入 hibernate 映射信息(*.hbm.xml)。
 *
 */
public class KmssSecondSessionFactoryBean extends LocalSessionFactoryBean
		implements IConfigLocationAware {

	/**
	 * The logger is keyed to KmssHibernateLocalSessionFactoryBean's class, so these messages
	 * appear under that category.
	 */
	private static final Log loggerInfo = LogFactory
			.getLog(KmssHibernateLocalSessionFactoryBean.class);

	/**
	 * Only setConfigLocationMap sets this field; until it runs, the value is null.
	 */
	private String[] configLocations;

	@Override
	protected Configuration newConfiguration() throws HibernateException {
		Configuration config = super.newConfiguration();
		if (config instanceof HibernateConfiguration) {
			((HibernateConfiguration) config).loadConfigures(configLocations);
		}
		// Replaces the whole "load" listener list. The default listener comes first so it produces
		// the loaded object, and the second listener then inspects event.getResult().
		config.setListeners("load", new LoadEventListener[] {
				new DefaultLoadEventListener(), new LoadEventListener() {
					@Override
					public void onLoad(LoadEvent event, LoadType loadType)
							throws HibernateException {
						Object obj = event.getResult();
						// When the result is a Hibernate proxy whose class CGLIB generated,
						// registering null callbacks clears the callbacks CGLIB bound to the
						// current thread for that class.
						if (obj instanceof HibernateProxy
								&& Enhancer.isEnhanced(obj.getClass())) {
							Enhancer.registerCallbacks(obj.getClass(), null);
						}
					}

				} });
		return config;
	}

	@Override
	protected void postProcessConfiguration(Configuration config)
			throws HibernateException {
		// The schema is set first, so the parent's post-processing already sees
		// hibernate.default_schema.
		setOracleDefaultSchema(config);
		super.postProcessConfiguration(config);
	}

	/**
	 * An explicit hibernate.default_schema is kept. Otherwise the schema is set only when the
	 * dialect is Oracle9Dialect or a subclass and both hibernate.connection.url and userName are
	 * configured. Example: with userName "kms", default_schema becomes "kms". Errors are logged,
	 * not rethrown, so building goes on without a schema.
	 */
	private void setOracleDefaultSchema(Configuration config) {
		// 已经配置 hibernate.default_schema 属性，就不再设置了
		if (config.getProperties().containsKey("hibernate.default_schema")) {
			return;
		}
		String hibernateDialect = config.getProperty("hibernate.dialect");
		try {
			Class<?> clazz = com.selnotix.kmss.util.ClassUtils.forName(hibernateDialect);
			if (ClassUtils.isAssignable(Oracle9Dialect.class, clazz)) {
				String url = ResourceUtil
						.getKmssConfigString("hibernate.connection.url");
				String user = ResourceUtil
						.getKmssConfigString("hibernate.connection.userName");
				if (StringUtil.isNotNull(url) && StringUtil.isNotNull(user)) {
					config.setProperty("hibernate.default_schema", user);
					if (loggerInfo.isDebugEnabled()) {
						loggerInfo.debug(hibernateDialect + " 方言下设置的 default schema 为："
								+ user);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			loggerInfo.error("类 [" + hibernateDialect + "] 没有找到！", e);
		} catch (Exception e) {
			loggerInfo.error(e);
		}
	}

	/**
	 * Builds a new factory, stores it in SessionFactoryWraper's static holder and returns what
	 * that holder now returns.
	 */
	public SessionFactory rebuildSessionFactory() throws Exception {
		SessionFactory sf = buildSessionFactory();
		SessionFactoryWraper.setSessionFactory((SessionFactoryImplementor) sf);
		return SessionFactoryWraper.getSessionFactory();
	}

	/**
	 * Casts getSessionFactory() to SessionFactoryWraper and the held implementor to
	 * SessionFactoryImpl, so another factory type throws ClassCastException.
	 */
	public void putIntoSessionFactory(Configuration cfg) {
		SessionFactoryWraper sessionFactory = (SessionFactoryWraper) getSessionFactory();
		SessionFactoryImplementor sessionFactoryImp = SessionFactoryWraper
				.getSessionFactory();
		((SessionFactoryImpl) sessionFactoryImp).addNewConfig(cfg);
	}

	public SessionFactory getHibernateSessionFactory() {
		return super.getSessionFactory();
	}

	@Override
	public void setConfigLocationMap(Map<FrameworkName, String[]> locations) {
		// Keeps only the Hibernat entry; a map without it leaves configLocations null.
		this.configLocations = locations.get(FrameworkName.Hibernat);
	}
}
