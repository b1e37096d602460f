/*
 * Concrete DAO that inherits all of its behaviour from BaseDaoImp unchanged.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imeeting.dao.IKmImeetingOuterScreenDao;

public class KmImeetingOuterScreenDaoImp extends BaseDaoImp implements
		IKmImeetingOuterScreenDao
{

}
