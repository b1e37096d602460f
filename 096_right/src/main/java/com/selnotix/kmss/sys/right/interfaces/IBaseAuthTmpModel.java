/*
 * Model contract for permission templates: temporary reader and editor lists next to the regular
 * ones, plus the role-linkage and change flags. It extends IBaseModel, not IBaseAuthModel, and
 * repeats those signatures, so one class can implement both.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;

/**
 * 临时权限复制接口
 * 
 */
public interface IBaseAuthTmpModel extends IBaseModel {

	/**
	 * 只要web层支持临时权限, 实现该方法
	 */
	public String getFdName();

	/**
	 * 临时可阅读者
	 */
	public List getAuthTmpReaders();

	/**
	 * 临时可阅读者
	 */
	public void setAuthTmpReaders(List list);

	/**
	 * 临时可更改此权限者
	 */

	public List getAuthTmpEditors();

	/**
	 * 临时可更改此权限者
	 */

	public void setAuthTmpEditors(List list);

	/**
	 * 可阅读者
	 */
	public List getAuthReaders();

	/**
	 * 可阅读者
	 */
	public void setAuthReaders(List list);

	/**
	 * 其他增加阅读者与角色或岗位是否关联标识,默认为不关联 true为关联
	 */
	public Boolean getAuthRBPFlag();

	public void setAuthRBPFlag(Boolean rbpFlag);

	public Boolean getAuthChangeReaderFlag();

	public void setAuthChangeReaderFlag(Boolean authChangeReaderFlag);

	/**
	 * 可更改此权限者
	 */

	public List getAuthEditors();

	/**
	 * 可更改此权限者
	 */

	public void setAuthEditors(List list);

	public Boolean getAuthChangeEditorFlag();

	public void setAuthChangeEditorFlag(
			Boolean authChangeEditorFlag);

}
