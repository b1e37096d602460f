package com.selnotix.kmss.common.model;

import java.util.Date;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * A model that records who created it and when.
 */
public interface IBaseCreateInfoModel extends IBaseModel {

	public SysOrgPerson getDocCreator();

	public void setDocCreator(SysOrgPerson docCreator);

	public Date getDocCreateTime();

	public void setDocCreateTime(Date docCreateTime);
}
