/*
 * Seeds the daemon record on init and exposes a Hibernate template.
 */
package com.selnotix.kmss.sys.config.service;

import org.springframework.orm.hibernate5.HibernateTemplate;

public interface ISysDaemonService {

	void init() throws Exception;

	HibernateTemplate getHibernateTemplate();
}
