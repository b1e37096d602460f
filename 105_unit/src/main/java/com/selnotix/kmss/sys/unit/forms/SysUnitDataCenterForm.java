/*
 * Form bean for one SysUnitDataCenter record, with every field held as a String. reset sets each
 * field to null before the base form clears its own state. getToModelPropertyMap builds a shared
 * map on its first call. That map copies the inherited entries and adds docCreateTime through
 * addNoConvertProperty. No reference converters are registered, so none of these fields is
 * resolved to another entity.
 */
package com.selnotix.kmss.sys.unit.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据中心 Form
 */
public class SysUnitDataCenterForm extends ExtendForm {
	/**
	 * 单位类型
	 */
	private String fdType;
	/**
	 * 单位名称
	 */
	private String fdName;
	/**
	 * AppKey
	 */
	private String fdAppkey;
	/**
	 * 旧AppKey
	 */
	private String fdOldAppKey;
	/**
	 * 域名
	 */
	private String fdDomain;
	/**
	 * 访问IP
	 */
	private String fdIp;
	/**
	 * 账号
	 */
	private String fdAccount;
	/**
	 * 密码
	 */
	private String fdPassword;
	/**
	 * 数据接收类型
	 */
	private String fdDataType;
	/**
	 * 文件接收类型
	 */
	private String fdFileType;
	/**
	 * 描述信息
	 */
	private String fdDesc;
	/**
	 * 创建时间
	 */
	private String docCreateTime;
	/**
	 * 有效状态
	 */
	private String fdIsAvailable;

	/**
	 * This field has no doc comment. It is cleared by reset and has no entry in the property map.
	 */
	private String fdRestModels;

	/**
	 * All fields end up null, including fdIsAvailable, so this form has no default availability
	 * value.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdType = null;
		this.fdName = null;
		this.fdAppkey = null;
		this.fdOldAppKey = null;
		this.fdDomain = null;
		this.fdIp = null;
		this.fdAccount = null;
		this.fdPassword = null;
		this.fdDataType = null;
		this.fdFileType = null;
		this.fdDesc = null;
		this.docCreateTime = null;
		this.fdIsAvailable = null;
		this.fdRestModels = null;
		super.reset(mapping, request);
	}

	/**
	 * The generic return type narrows the base method's Class to SysUnitDataCenter.
	 */
	@Override
	public Class<SysUnitDataCenter> getModelClass() {
		return SysUnitDataCenter.class;
	}

	/**
	 * The map is static and shared by all instances. It is built on the first call to
	 * getToModelPropertyMap and returned unchanged afterwards.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The null check and the build are not synchronized in this class.
		if (SysUnitDataCenterForm.toModelPropertyMap == null) {
			SysUnitDataCenterForm.toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited entries go in first, and only the docCreateTime registration is added
			// on top.
			SysUnitDataCenterForm.toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// docCreateTime is registered through addNoConvertProperty rather than with a
			// converter.
			SysUnitDataCenterForm.toModelPropertyMap.addNoConvertProperty("docCreateTime");
		}
		return SysUnitDataCenterForm.toModelPropertyMap;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdAppkey() {
		return fdAppkey;
	}

	public void setFdAppkey(String fdAppkey) {
		this.fdAppkey = fdAppkey;
	}

	public String getFdOldAppKey() {
		return fdOldAppKey;
	}

	public void setFdOldAppKey(String fdOldAppKey) {
		this.fdOldAppKey = fdOldAppKey;
	}

	public String getFdDomain() {
		return fdDomain;
	}

	public void setFdDomain(String fdDomain) {
		this.fdDomain = fdDomain;
	}

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public String getFdAccount() {
		return fdAccount;
	}

	public void setFdAccount(String fdAccount) {
		this.fdAccount = fdAccount;
	}

	public String getFdPassword() {
		return fdPassword;
	}

	public void setFdPassword(String fdPassword) {
		this.fdPassword = fdPassword;
	}

	public String getFdDataType() {
		return fdDataType;
	}

	public void setFdDataType(String fdDataType) {
		this.fdDataType = fdDataType;
	}

	public String getFdFileType() {
		return fdFileType;
	}

	public void setFdFileType(String fdFileType) {
		this.fdFileType = fdFileType;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getFdRestModels() {
		return fdRestModels;
	}

	public void setFdRestModels(String fdRestModels) {
		this.fdRestModels = fdRestModels;
	}

}
