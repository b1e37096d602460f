/*
 * Persistent model for one person's binding to an external app: the app key, account and token,
 * plus flags for token validity and unbinding. The owner is an organisation element, and form
 * conversion exposes its id and name as flat form fields.
 */
package com.selnotix.kmss.third.oauth.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.oauth.forms.OauthBindDataForm;

public class OauthBindData extends BaseModel {

	/**
	 * 应用代码
	 */
	protected String fdAppKey;

	/**
	 * 在第三方应用的登录账号
	 */
	protected String fdAppAccount;

	/**
	 * token
	 */
	protected String fdToken;

	/**
	 * token是否可用，true为可用，token失效时置为false
	 */
	protected Boolean fdTokenAvailable;

	/**
	 * 是否解绑
	 */
	protected Boolean fdIsDisbind;

	/**
	 * 所有者
	 */
	protected SysOrgElement fdOwner;

	public String getFdAppKey() {
		return fdAppKey;
	}

	public void setFdAppKey(String fdAppKey) {
		this.fdAppKey = fdAppKey;
	}

	public String getFdAppAccount() {
		return fdAppAccount;
	}

	public void setFdAppAccount(String fdAppAccount) {
		this.fdAppAccount = fdAppAccount;
	}

	public String getFdToken() {
		return fdToken;
	}

	public void setFdToken(String fdToken) {
		this.fdToken = fdToken;
	}

	public Boolean getFdTokenAvailable() {
		return fdTokenAvailable;
	}

	public void setFdTokenAvailable(Boolean fdTokenAvailable) {
		this.fdTokenAvailable = fdTokenAvailable;
	}

	public Boolean getFdIsDisbind() {
		return fdIsDisbind;
	}

	public void setFdIsDisbind(Boolean fdIsDisbind) {
		this.fdIsDisbind = fdIsDisbind;
	}

	public SysOrgElement getFdOwner() {
		return fdOwner;
	}

	public void setFdOwner(SysOrgElement fdOwner) {
		this.fdOwner = fdOwner;
	}

	@Override
	public Class getFormClass() {
		return OauthBindDataForm.class;
	}

	/**
	 * Shared by all instances and built lazily; volatile lets other threads see the finished map.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Threads racing on first use may each build an identical map; the last assignment wins,
		// so the outcome is the same.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Base mappings are copied first, then the two owner paths are added, so for example
			// fdOwner.fdName is filled into the form's fdOwnerName.
			map.putAll(super.getToFormPropertyMap());
			map.put("fdOwner.fdId", "fdOwnerId");
			map.put("fdOwner.fdName", "fdOwnerName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

}
