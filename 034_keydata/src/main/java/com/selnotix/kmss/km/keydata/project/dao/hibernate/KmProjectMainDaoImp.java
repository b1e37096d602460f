/*
 * DAO for project records; all of its behaviour comes from the keydata base DAO it extends.
 */
package com.selnotix.kmss.km.keydata.project.dao.hibernate;

import com.selnotix.kmss.km.keydata.base.dao.hibernate.KmKeydataBaseDaoImp;
import com.selnotix.kmss.km.keydata.project.dao.IKmProjectMainDao;

public class KmProjectMainDaoImp extends KmKeydataBaseDaoImp implements
		IKmProjectMainDao {

}
