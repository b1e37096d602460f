package com.selnotix.kmss.common.model;

import java.util.Date;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * A model that records its creator and creation time; BaseCreateInfoDaoImp fills both on add
 * when they are not set.
 */
public abstract class BaseCreateInfoModel extends BaseModel implements IBaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	protected SysOrgPerson docCreator;

	protected Date docCreateTime;

	@Override
	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	@Override
	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	@Override
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	@Override
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
}
