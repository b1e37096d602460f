/*
 * Normalises LbpmEmbeddedSubFlow models before BaseDaoImp persists them. The add method fills in a
 * missing reference id, creation time and creator. The update method always restamps the alteror
 * and alter time. Both turn an empty scope id or scope name into null.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmEmbeddedSubFlowDao;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlow;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class LbpmEmbeddedSubFlowDaoImp extends BaseDaoImp implements ILbpmEmbeddedSubFlowDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		LbpmEmbeddedSubFlow model = (LbpmEmbeddedSubFlow) modelObj;
		
		// Copies fdId as it stands before super.add; if fdId is still null at this point, fdRefId
		// stays null.
		if (model.getFdRefId() == null) {
			model.setFdRefId(model.getFdId());
		}
		if (model.getFdCreateTime() == null) {
			model.setFdCreateTime(new Date());
		}
		if (model.getFdCreator() == null) {
			model.setFdCreator(UserUtil.getUser());
		}
		
		// Only the exact empty string becomes null; null passes through unchanged and whitespace
		// is kept.
		if ("".equals(model.getFdScopeId())) {
			model.setFdScopeId(null);
		}
		if ("".equals(model.getFdScopeName())) {
			model.setFdScopeName(null);
		}
		
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		LbpmEmbeddedSubFlow model = (LbpmEmbeddedSubFlow) modelObj;
		model.setFdAlteror(UserUtil.getUser());
		model.setFdAlterTime(new Date());
		
		if ("".equals(model.getFdScopeId())) {
			model.setFdScopeId(null);
		}
		if ("".equals(model.getFdScopeName())) {
			model.setFdScopeName(null);
		}
		
		super.update(model);
	}
}
