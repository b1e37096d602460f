/*
 * Keys and defaults for reading the database connection settings from the KMSS configuration.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public interface IKmssDataSourceConstant {
    public final static String KMSS_TYPE = "kmss.connection.type";

    public final static String KMSS_TYPE_JDBC = "jdbc";
    public final static String KMSS_TYPE_JNDI = "jndi";

    public final static String _KMSS_CONNECTION_TYPE = ResourceUtil
            .getKmssConfigString(KMSS_TYPE);

    /**
     * Resolved once, when the interface is first initialized: the configured kmss.connection.type,
     * or "jdbc" when StringUtil.isNotNull rejects it. Later configuration changes are not seen by
     * this constant.
     */
    public final static String KMSS_CONNECTION_TYPE = StringUtil
            .isNotNull(_KMSS_CONNECTION_TYPE) ? _KMSS_CONNECTION_TYPE
                    : KMSS_TYPE_JDBC;

    /**
     * Hibernate-style property names for the driver class, dialect, URL, user name, password and
     * data source.
     */
    public final static String KMSS_DRIVER = "hibernate.connection.driverClass";
    public final static String KMSS_DIALECT = "hibernate.dialect";
    public final static String KMSS_URL = "hibernate.connection.url";
    public final static String KMSS_USER = "hibernate.connection.userName";
    public final static String KMSS_PASS = "hibernate.connection.password";
    public final static String KMSS_DATASOURCE = "hibernate.connection.datasource";
}
