/*
 * Has no body, so IKmCollaborateMainReplyDao calls run the inherited BaseDaoImp code unchanged.
 */
package com.selnotix.kmss.km.collaborate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.collaborate.dao.IKmCollaborateMainReplyDao;

public class KmCollaborateMainReplyDaoImp extends BaseDaoImp implements
		IKmCollaborateMainReplyDao {
}
