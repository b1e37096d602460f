/*
 * Declares what a category tree node exposes beyond IBaseTreeModel: name, description, order,
 * creation and change times and persons, the fdIsinheritMaintainer and fdIsinheritUser flags, and
 * a parent link typed as IBaseTreeModel. Only getters and setters are declared.
 */
package com.selnotix.kmss.sys.category.model;

import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public interface ISysCategoryBaseModel extends IBaseTreeModel {

	public String getFdName();

	public void setFdName(String name);

	public String getFdDesc();

	public void setFdDesc(String desc);

	public Integer getFdOrder();

	public void setFdOrder(Integer order);

	public Date getDocAlterTime();

	public Date getDocCreateTime();

	public void setDocAlterTime(Date docAlterTime);

	public void setDocCreateTime(Date docCreateTime);

	public Boolean getFdIsinheritMaintainer();

	/**
	 * The Boolean argument is named tempNum here and in setFdIsinheritUser, but it carries the
	 * flag value.
	 */
	public void setFdIsinheritMaintainer(Boolean tempNum);

	public Boolean getFdIsinheritUser();

	public void setFdIsinheritUser(Boolean tempNum);

	public SysOrgPerson getDocAlteror();

	public SysOrgPerson getDocCreator();

	public void setDocAlteror(SysOrgPerson docAlteror);

	public void setDocCreator(SysOrgPerson docCreator);

	public IBaseTreeModel getHbmParent();

	public void setHbmParent(IBaseTreeModel parent);
}
