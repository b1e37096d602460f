/*
 * On add, records the current user and the current time as creator and creation time on each
 * KmImissiveType before BaseDaoImp stores it. Update, delete and lookups are inherited from
 * BaseDaoImp unchanged.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveTypeDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveType;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImissiveTypeDaoImp extends BaseDaoImp
		implements IKmImissiveTypeDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImissiveType kmImissiveType = (KmImissiveType) modelObj;
		kmImissiveType.setDocCreator(UserUtil.getUser());
		kmImissiveType.setDocCreateTime(new Date());
		return super.add(kmImissiveType);
	}

}
