/*
 * Model-side permission contract: readers and editors are lists, with separate lists for other
 * readers and editors, Boolean change and role-linkage flags, and read-only getters that return
 * combined reader and editor lists.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.model.IDocSubjectModel;

import java.util.List;

/**
 * 支持权限管理接口
 * 
 */
public interface IBaseAuthModel extends IDocSubjectModel {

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

	/**
	 * 其他读权限限
	 */

	public List getAuthOtherReaders();

	public void setAuthOtherReaders(List list);
	
	/**
	 * 其他改权限限
	 */

	public List getAuthOtherEditors();

	public void setAuthOtherEditors(List list);

	/**
	 * Read-only here; no matching setter is declared.
	 */
	public Boolean getAuthReaderFlag();

	/**
	 * 获取所有的阅读者，包括可阅读者、创建者、修该权限的阅读者、创建者的跟踪者
	 */
	public List getAuthAllReaders();

	/**
	 * 获取所有的有编辑权限的人，包括可更改权限者、创建者
	 */
	public List getAuthAllEditors();
}
