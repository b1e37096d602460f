/*
 * Base DAO for category models. It fills empty create and alter metadata before delegating each
 * add and update to the create-info base DAO.
 */
package com.selnotix.kmss.sys.person.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.person.model.CreateAndAlterInfo;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class BaseCategoryDaoImp extends BaseCreateInfoDaoImp {

	/**
	 * Models that do not implement CreateAndAlterInfo pass through unchanged. For the rest, only
	 * null fields are filled, so values already set, such as an existing creator on update, are
	 * kept.
	 */
	private void setCreateAndAlterInfo(IBaseModel modelObj) {
		if (!(modelObj instanceof CreateAndAlterInfo)) {
			return;
		}
		CreateAndAlterInfo infoModel = (CreateAndAlterInfo) modelObj;
		if (infoModel.getDocCreateTime() == null) {
			infoModel.setDocCreateTime(new Date());
		}
		if (infoModel.getDocCreator() == null) {
			infoModel.setDocCreator(UserUtil.getUser());
		}
		if (infoModel.getDocAlteror() == null) {
			infoModel.setDocAlteror(UserUtil.getUser());
		}
		if (infoModel.getDocAlterTime() == null) {
			infoModel.setDocAlterTime(new Date());
		}
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// This must run before the superclass add so that the saved record carries the filled
		// values.
		setCreateAndAlterInfo(modelObj);
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		setCreateAndAlterInfo(modelObj);
		super.update(modelObj);
	}
}
