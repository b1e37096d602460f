/*
 * Adds nothing to BaseDaoImp; all persistence comes from the inherited base behaviour.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmext.businessauth.dao.ILbpmExtBusinessAuthInfoDao;

public class LbpmExtBusinessAuthDetailDaoImp extends BaseDaoImp implements
		ILbpmExtBusinessAuthInfoDao {

}
