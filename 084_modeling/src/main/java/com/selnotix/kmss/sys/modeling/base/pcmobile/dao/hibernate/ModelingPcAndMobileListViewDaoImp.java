/*
 * Hibernate DAO for PC-and-mobile list views; its behavior is inherited from ModelingBaseDaoImp,
 * and the interface only supplies the type.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.pcmobile.dao.IModelingPcAndMobileListViewDao;

public class ModelingPcAndMobileListViewDaoImp extends ModelingBaseDaoImp implements
		IModelingPcAndMobileListViewDao {

}
