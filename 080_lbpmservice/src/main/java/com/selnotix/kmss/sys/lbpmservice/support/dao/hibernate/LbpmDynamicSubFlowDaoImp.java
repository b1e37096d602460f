/*
 * Wraps BaseDaoImp's add and update for LbpmDynamicSubFlow to stamp audit fields. On add, the
 * creation time and creator are filled only when they are missing. On update, the alteror and
 * alter time are always overwritten with the current user and the current time. Both methods then
 * delegate to the base implementation.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmDynamicSubFlowDao;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlow;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class LbpmDynamicSubFlowDaoImp extends BaseDaoImp implements ILbpmDynamicSubFlowDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// A model of any other type fails here with ClassCastException before anything is saved.
		LbpmDynamicSubFlow model = (LbpmDynamicSubFlow) modelObj;
		
		if (model.getFdCreateTime() == null) {
			model.setFdCreateTime(new Date());
		}
		if (model.getFdCreator() == null) {
			model.setFdCreator(UserUtil.getUser());
		}
		
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		LbpmDynamicSubFlow model = (LbpmDynamicSubFlow) modelObj;
		model.setFdAlteror(UserUtil.getUser());
		model.setFdAlterTime(new Date());
		super.update(model);
	}
}
