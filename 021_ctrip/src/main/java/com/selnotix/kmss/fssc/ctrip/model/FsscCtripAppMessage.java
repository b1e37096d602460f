/*
 * Stores one app's connection settings for a company: its key, its authentication secret, its
 * group ID and a sub-account name. Alongside these it keeps the creating person and a list of
 * organization elements whose structure is to be synchronized. getToFormPropertyMap builds a
 * static map on its first call, and that map flattens the creator and the element list into id and
 * name form properties.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripAppMessageForm;

public class FsscCtripAppMessage extends BaseModel {

	/**
	 * One map is shared by every instance; it stays null until the first getToFormPropertyMap
	 * call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public Class<FsscCtripAppMessageForm> getFormClass() {
		return FsscCtripAppMessageForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The create time keeps "datetime" precision, unlike the date-only fields in
			// FsscCtripAirSettleInfo.
			toFormPropertyMap
					.put("docCreateTime",
							new ModelConvertor_Common("docCreateTime")
									.setDateTimeType("datetime"));
			// Dotted source paths read through the docCreator reference, so the form gets the
			// creator's name and ID as flat properties.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			// The two colon-separated specs pair up by position: each element's fdId goes to
			// fdSynOrgListIds and its fdName goes to fdSynOrgListNames.
			toFormPropertyMap.put("fdSynOrgList",
					new ModelConvertor_ModelListToString(
							"fdSynOrgListIds:fdSynOrgListNames",
							"fdId:fdName"));
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	// 公司ID
	private String fdCompanyId;
	// 公司名称
	private String fdCompanyName;
	// app的key
	private String fdAppKey;
	// App的身份验证密钥
	private String fdAppSecurity;
	// 集团id
	private String fdCorpId;
	// 子账号名称
	private String fdSubAccountName;
	// em文本
	private String fdEmText;
	//创建时间
	private java.util.Date docCreateTime;
	//em
	private String fdEm;
	//创建人
	private com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator;
	//同步组织架构
	private java.util.List<com.selnotix.kmss.sys.organization.model.SysOrgElement> fdSynOrgList = new java.util.ArrayList<com.selnotix.kmss.sys.organization.model.SysOrgElement>();

	public String getFdCompanyId() {
		return this.fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	public String getFdCompanyName() {
		return this.fdCompanyName;
	}

	public void setFdCompanyName(String fdCompanyName) {
		this.fdCompanyName = fdCompanyName;
	}

	public String getFdAppKey() {
		return this.fdAppKey;
	}

	public void setFdAppKey(String fdAppKey) {
		this.fdAppKey = fdAppKey;
	}

	public String getFdAppSecurity() {
		return this.fdAppSecurity;
	}

	public void setFdAppSecurity(String fdAppSecurity) {
		this.fdAppSecurity = fdAppSecurity;
	}

	public String getFdCorpId() {
		return this.fdCorpId;
	}

	public void setFdCorpId(String fdCorpId) {
		this.fdCorpId = fdCorpId;
	}

	public String getFdSubAccountName() {
		return this.fdSubAccountName;
	}

	public void setFdSubAccountName(String fdSubAccountName) {
		this.fdSubAccountName = fdSubAccountName;
	}

	public String getFdEmText() {
		return this.fdEmText;
	}

	public void setFdEmText(String fdEmText) {
		this.fdEmText = fdEmText;
	}

	public java.util.Date getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdEm() {
		return this.fdEm;
	}

	public void setFdEm(String fdEm) {
		this.fdEm = fdEm;
	}

	public com.selnotix.kmss.sys.organization.model.SysOrgPerson getDocCreator() {
		return this.docCreator;
	}

	public void setDocCreator(
			com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * The live list is returned, not a copy. The field starts as an empty ArrayList, so it is
	 * non-null unless setFdSynOrgList was given null.
	 */
	public java.util.List<com.selnotix.kmss.sys.organization.model.SysOrgElement> getFdSynOrgList() {
		return this.fdSynOrgList;
	}

	public void setFdSynOrgList(java.util.List<com.selnotix.kmss.sys.organization.model.SysOrgElement> fdSynOrgList) {
		this.fdSynOrgList = fdSynOrgList;
	}
}
