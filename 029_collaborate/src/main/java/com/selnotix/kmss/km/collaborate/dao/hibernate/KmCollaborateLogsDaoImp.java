/*
 * Has no body, so IKmCollaborateLogsDao calls run the inherited BaseDaoImp code unchanged.
 */
package com.selnotix.kmss.km.collaborate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.collaborate.dao.IKmCollaborateLogsDao;

public class KmCollaborateLogsDaoImp extends BaseDaoImp implements
		IKmCollaborateLogsDao {
}
