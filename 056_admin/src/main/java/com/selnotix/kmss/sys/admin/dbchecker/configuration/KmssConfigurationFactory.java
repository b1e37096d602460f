/*
 * Reuses the default build steps but starts from a HibernateConfiguration instead of a plain
 * Configuration.
 */
package com.selnotix.kmss.sys.admin.dbchecker.configuration;

import com.selnotix.kmss.sys.config.loader.HibernateConfiguration;

import org.hibernate.cfg.Configuration;

public class KmssConfigurationFactory extends DefaultConfigurationFactory {

	@Override
	protected Configuration newConfiguration() {
		return new HibernateConfiguration();
	}

}
