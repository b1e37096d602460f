/*
 * DAO for audit-show records that fills in audit fields before it delegates to the extend-data
 * DAO. On add, the creator and creation time are set only when they are missing. On every update,
 * the alteror and alter time are overwritten.
 */
package com.selnotix.kmss.sys.xform.base.dao.controls.auditshow.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.sys.xform.base.dao.controls.auditshow.ISysXformAuditshowDao;
import com.selnotix.kmss.sys.xform.base.model.controls.auditshow.SysXformAuditshow;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 支持快照审批流程历史意见展示所使用的业务实例
 */
@SuppressWarnings("serial")
public class SysXformAuditshowDaoImp extends ExtendDataDaoImp implements ISysXformAuditshowDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast requires a SysXformAuditshow; any other model type fails with
		// ClassCastException.
		SysXformAuditshow createInfoModel = (SysXformAuditshow) modelObj;
		if (createInfoModel.getDocCreator() == null) {
			createInfoModel.setDocCreator(UserUtil.getUser());
		}
		
		if (createInfoModel.getDocCreateTime() == null) {
			createInfoModel.setDocCreateTime(new Date());
		}
		return super.add(createInfoModel);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysXformAuditshow createInfoModel = (SysXformAuditshow) modelObj;
		// Unlike add, these fields are always replaced by the current user and time.
		createInfoModel.setDocAlteror(UserUtil.getUser());
		createInfoModel.setDocAlterTime(new Date());
		super.update(createInfoModel);
	}

}
