package com.selnotix.kmss.sys.config.loader;

import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.engine.spi.SessionFactoryImplementor;

/**
 * The session factory of the system (KmssHibernateLocalSessionFactoryBean's object), with the
 * connection provider that gives plain JDBC connections to its database; getDialect is that of
 * SessionFactoryImplementor.
 */
public interface SessionFactoryWraper extends SessionFactoryImplementor {

	default ConnectionProvider getConnectionProvider() {
		return getServiceRegistry().getService(ConnectionProvider.class);
	}
}
