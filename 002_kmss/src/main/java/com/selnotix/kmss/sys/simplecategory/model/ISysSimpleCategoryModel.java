/*
 * Declares what a category model exposes beyond its tree model: name, order, creator and creation
 * time, each with a setter. It also offers getters only for the direct and all reader and editor
 * lists, the all-readers flag and the two inheritance flags.
 */
package com.selnotix.kmss.sys.simplecategory.model;

import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;
import java.util.List;

/**
 * 简单分类（带层级、维护者和使用者的模板分类）
 */
public interface ISysSimpleCategoryModel extends IBaseTreeModel {

	public String getFdName();

	public void setFdName(String fdName);

	public Integer getFdOrder();

	public void setFdOrder(Integer fdOrder);

	/**
	 * The creator is a person entity, not an id.
	 */
	public SysOrgPerson getDocCreator();

	public void setDocCreator(SysOrgPerson docCreator);

	public Date getDocCreateTime();

	public void setDocCreateTime(Date docCreateTime);

	/**
	 * 可使用者
	 */
	public List getAuthReaders();

	/**
	 * 可维护者
	 */
	public List getAuthEditors();

	/**
	 * 所有可使用者，为空表示所有人可使用
	 */
	public List getAuthAllReaders();

	/**
	 * 所有可维护者
	 */
	public List getAuthAllEditors();

	/**
	 * 所有人可使用的标记
	 */
	public Boolean getAuthReaderFlag();

	/**
	 * 是否继承上级分类的维护者
	 */
	public Boolean getFdIsinheritMaintainer();

	/**
	 * 是否继承上级分类的使用者
	 */
	public Boolean getFdIsinheritUser();
}
