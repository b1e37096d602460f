/*
 * Overrides add and update only to cast the model to LbpmDynamicSubFlowNodeGroup before delegating
 * unchanged to BaseDaoImp. As a result, a model of any other type fails with ClassCastException
 * instead of being saved.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmDynamicSubFlowNodeGroupDao;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlowNodeGroup;

public class LbpmDynamicSubFlowNodeGroupDaoImp extends BaseDaoImp implements ILbpmDynamicSubFlowNodeGroupDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		LbpmDynamicSubFlowNodeGroup model = (LbpmDynamicSubFlowNodeGroup) modelObj;
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		LbpmDynamicSubFlowNodeGroup model = (LbpmDynamicSubFlowNodeGroup) modelObj;
		super.update(model);
	}
}
