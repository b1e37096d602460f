/*
 * Concrete DAO with no overrides; all behaviour is inherited from BaseDaoImp.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imeeting.dao.IKmImeetingSeatPlanDao;

public class KmImeetingSeatPlanDaoImp extends BaseDaoImp implements
		IKmImeetingSeatPlanDao
{

}
