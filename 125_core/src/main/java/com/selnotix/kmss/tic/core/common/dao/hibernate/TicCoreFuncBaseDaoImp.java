/*
 * Stamps audit fields on function configurations as they are saved. add fills a missing creator
 * and creation time and always sets the alteration time. update refreshes only the alteration
 * time. Both then delegate to BaseDaoImp.
 */
package com.selnotix.kmss.tic.core.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.tic.core.common.dao.ITicCoreFuncBaseDao;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 所有接入和输出配置的公用类 Dao 实现
 * 
 */
public class TicCoreFuncBaseDaoImp extends BaseDaoImp
		implements ITicCoreFuncBaseDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		TicCoreFuncBase ticCoreFuncBase = (TicCoreFuncBase) modelObj;
		if (ticCoreFuncBase.getDocCreator() == null) {
			ticCoreFuncBase.setDocCreator(UserUtil.getUser());
		}
		if (ticCoreFuncBase.getDocCreateTime() == null) {
			ticCoreFuncBase.setDocCreateTime(new Date());
		}
		// This is set without a null check, so any alteration time the caller preset is
		// overwritten.
		ticCoreFuncBase.setDocAlterTime(new Date());
		return super.add(ticCoreFuncBase);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		TicCoreFuncBase ticCoreFuncBase = (TicCoreFuncBase) modelObj;
		// Creator and creation time are left untouched on update.
		ticCoreFuncBase.setDocAlterTime(new Date());
		super.update(ticCoreFuncBase);
	}

}
