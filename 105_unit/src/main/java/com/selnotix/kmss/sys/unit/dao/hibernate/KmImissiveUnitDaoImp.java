/*
 * Tree DAO for send/receive units. Its add always replaces the creator with the context user and
 * the creation time with now, then lets the base tree DAO store the record.
 */
package com.selnotix.kmss.sys.unit.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.unit.dao.IKmImissiveUnitDao;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 收发单位 DAO 实现
 * 
 */
public class KmImissiveUnitDaoImp extends BaseTreeDaoImp implements
		IKmImissiveUnitDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast throws ClassCastException for any model that is not this unit type.
		KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) modelObj;
		//上下文中获取用户
		kmImissiveUnit
				.setDocCreator(UserUtil.getUser());
		// 设置创建时间
		kmImissiveUnit
				.setDocCreateTime(new Date());
		return super.add(kmImissiveUnit);
	}
}
