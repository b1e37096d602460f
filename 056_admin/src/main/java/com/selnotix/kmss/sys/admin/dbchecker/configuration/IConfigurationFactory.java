/*
 * Creates a Hibernate Configuration from a set of Properties.
 */
package com.selnotix.kmss.sys.admin.dbchecker.configuration;

import java.util.Properties;

import org.hibernate.cfg.Configuration;

public interface IConfigurationFactory {

    Configuration build(Properties props);
	
}
