/*
 * Sets the creator of each new department-leader relation to the user taken from context and its
 * creation time to now, replacing any values already set. It then saves the record through the
 * base DAO's add and returns whatever that add returns.
 */
package com.selnotix.kmss.sys.unit.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.unit.dao.IKmImissiveUnitBrunchLeaderDao;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitBrunchLeader;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 部门领导关系 DAO 实现
 * 
 */
public class KmImissiveUnitBrunchLeaderDaoImp extends BaseDaoImp implements
		IKmImissiveUnitBrunchLeaderDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// A model of any other class fails here with ClassCastException before anything is stamped
		// or saved.
		KmImissiveUnitBrunchLeader kmImissiveUnitBrunchLeader = (KmImissiveUnitBrunchLeader) modelObj;
		//上下文中获取用户
		kmImissiveUnitBrunchLeader
				.setDocCreator(UserUtil.getUser());
		// 设置创建时间
		kmImissiveUnitBrunchLeader
				.setDocCreateTime(new Date());
		return super.add(kmImissiveUnitBrunchLeader);
	}

}
