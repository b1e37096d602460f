/*
 * Form contract for permission templates that carries temporary reader and editor fields, each an
 * id string plus a display-name string. It also redeclares the regular reader and editor fields
 * with the same signatures as IBaseAuthForm, but extends IExtendForm directly. One form class can
 * therefore implement both interfaces with a single set of methods.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;

/**
 * 支持将权限字段复制到表单
 * 
 */
public abstract interface IBaseAuthTmpForm extends IExtendForm {

	// 临时有权阅读者
	public abstract String getAuthTmpReaderIds();

	public abstract void setAuthTmpReaderIds(String authTmpReaderIds);

	// 权限加密标识 如有多个用”;“隔开
	public abstract String getAuthReaderNoteFlag();

	public abstract String getAuthTmpReaderNames();

	/**
	 * The parameter is named authReaderNames, but this sets the temporary reader names.
	 */
	public abstract void setAuthTmpReaderNames(String authReaderNames);

	// 临时可更改此权限者
	public abstract String getAuthTmpEditorIds();

	public abstract void setAuthTmpEditorIds(String authTmpEditorIds);

	// 临时可更改此权限者的姓名,此字段仅供页面展示
	public abstract String getAuthTmpEditorNames();

	public abstract void setAuthTmpEditorNames(String authTmpEditorNames);
	 
	// 可阅读者
	public abstract String getAuthReaderIds();

	public abstract void setAuthReaderIds(String authReaderIds);

	// 可阅读者的姓名,此字段仅供页面展示
	public abstract String getAuthReaderNames();

	public abstract void setAuthReaderNames(String authReaderNames);

	// 阅读者是否有角色或岗位
	public abstract String getAuthRBPFlag();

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
