/*
 * Fills in the creator (the current user) and the creation time on each approval type before
 * handing it to the base insert. Any values already set on those fields are replaced.
 */
package com.selnotix.kmss.sys.workflow.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.workflow.base.dao.ISysWfApprovalTypeDao;
import com.selnotix.kmss.sys.workflow.base.model.SysWfApprovalType;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 审批意见类型Dao实现
 * 
 */
public class SysWfApprovalTypeDaoImp extends BaseDaoImp implements
		ISysWfApprovalTypeDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysWfApprovalType sysWfApprovalType = (SysWfApprovalType) modelObj;
		sysWfApprovalType.setFdCreator(UserUtil.getUser());
		sysWfApprovalType.setFdCreateTime(new Date());
		// The id returned by the base add is passed back unchanged.
		return super.add(modelObj);
	}
	
}
