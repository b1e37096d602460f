/*
 * Saves unit secretary records after always setting the creator to the context user and the
 * creation time to now, so any values the caller supplied for either are replaced.
 */
package com.selnotix.kmss.sys.unit.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.unit.dao.ISysUnitSecretaryDao;
import com.selnotix.kmss.sys.unit.model.SysUnitSecretary;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 单位直属秘书 DAO 实现
 * 
 */
public class SysUnitSecretaryDaoImp extends BaseDaoImp implements
		ISysUnitSecretaryDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysUnitSecretary sysUnitSecretary = (SysUnitSecretary) modelObj;
		//上下文中获取用户
		sysUnitSecretary
				.setDocCreator(UserUtil.getUser());
		// 创建时间 
		sysUnitSecretary
				.setDocCreateTime(new Date());
		
		return super.add(sysUnitSecretary);
	}
}
