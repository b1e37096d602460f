/*
 * DAO for keydata usage records that adds nothing to the inherited base DAO.
 */
package com.selnotix.kmss.km.keydata.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.keydata.base.dao.IKmKeydataUsedDao;

public class KmKeydataUsedDaoImp extends BaseDaoImp implements IKmKeydataUsedDao{

}
