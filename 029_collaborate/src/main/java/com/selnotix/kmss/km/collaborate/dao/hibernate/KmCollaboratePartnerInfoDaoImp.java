/*
 * Has no body, so IKmCollaboratePartnerInfoDao calls run the inherited BaseDaoImp code unchanged.
 */
package com.selnotix.kmss.km.collaborate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.collaborate.dao.IKmCollaboratePartnerInfoDao;

public class KmCollaboratePartnerInfoDaoImp extends BaseDaoImp implements
		IKmCollaboratePartnerInfoDao {
}
