/*
 * Form-side contract for document permissions. Readers and editors each travel as an id string
 * plus a separate name string meant only for display, alongside flags for role or position linkage
 * and for whether readers or editors may be changed.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;

/**
 * 支持将权限字段复制到表单
 * 
 */
public abstract interface IBaseAuthForm extends IExtendForm {

	// 可阅读者
	public abstract String getAuthReaderIds();

	public abstract void setAuthReaderIds(String authReaderIds);

	// 权限加密标识 如有多个用”;“隔开
	public abstract String getAuthReaderNoteFlag();

	// 可阅读者的姓名,此字段仅供页面展示
	public abstract String getAuthReaderNames();

	public abstract void setAuthReaderNames(String authReaderNames);

	// 阅读者是否有角色或岗位
	public abstract String getAuthRBPFlag();

	/**
	 * A String on the form but a Boolean in IBaseAuthModel.
	 */
	public abstract void setAuthRBPFlag(String authRBPFlag);

	// 是否可修改阅读者
	public abstract Boolean getAuthChangeReaderFlag();

	public abstract void setAuthChangeReaderFlag(Boolean authChangeReaderFlag);

	// 可更改此权限者
	public abstract String getAuthEditorIds();

	public abstract void setAuthEditorIds(String authEditorIds);

	// 可更改此权限者的姓名,此字段仅供页面展示
	public abstract String getAuthEditorNames();

	public abstract void setAuthEditorNames(String authEditorNames);

	// 是否可更改该文档的权限
	public abstract Boolean getAuthChangeEditorFlag();

	public abstract void setAuthChangeEditorFlag(Boolean authChangeEditorFlag);

}
