/*
 * Deletes every row of the sys_profile_i18n_filekey table in one native SQL statement, run through
 * the inherited DAO's Hibernate session, and returns the number of rows removed.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.profile.service.ISysProfileI18nFileKeyService;

public class SysProfileI18nFileKeyServiceImp extends BaseServiceImp
		implements
			ISysProfileI18nFileKeyService {

	@Override
	public int deleteAll() throws Exception {
		return getBaseDao().getHibernateSession()
				.createSQLQuery("delete from sys_profile_i18n_filekey").executeUpdate();
	}


}
