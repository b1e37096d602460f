/*
 * Persistent record that ties a message id to two organisation elements, a receiving user and an
 * acting user, together with a creation time. Its property map flattens both references into id
 * and name fields of KmsCommonAtUserForm.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.common.forms.KmsCommonAtUserForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

public class KmsCommonAtUser extends BaseModel {

	/**
	 * 创建时间
	 */
	protected java.util.Date docCreateTime;

	/**
	 * 相关消息ID
	 */
	protected String fdMessageId;

	/**
	 * 接收消息用户
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdAtedUser;

	/**
	 * 发起人/被点赞/被点踩
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdAtUser;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdMessageId() {
		return fdMessageId;
	}

	public void setFdMessageId(String fdMessageId) {
		this.fdMessageId = fdMessageId;
	}

	public SysOrgElement getFdAtedUser() {
		return fdAtedUser;
	}

	public void setFdAtedUser(SysOrgElement fdAtedUser) {
		this.fdAtedUser = fdAtedUser;
	}

	public SysOrgElement getFdAtUser() {
		return fdAtUser;
	}

	public void setFdAtUser(SysOrgElement fdAtUser) {
		this.fdAtUser = fdAtUser;
	}

	@Override
	public Class getFormClass() {
		return KmsCommonAtUserForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Built once into a static map shared by all instances. The base mappings come first. Then
	 * fdAtedUser.fdId becomes fdAtedUserId and fdAtedUser.fdName becomes fdAtedUserName, with the
	 * same pattern applied to fdAtUser.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put(
                "fdAtedUser.fdId",
                "fdAtedUserId");
			
			toFormPropertyMap.put(
                "fdAtedUser.fdName",
                "fdAtedUserName");
			
			toFormPropertyMap.put(
                "fdAtUser.fdId",
                "fdAtUserId");
			
			toFormPropertyMap.put(
                "fdAtUser.fdName",
                "fdAtUserName");
		}
		return toFormPropertyMap;
	}

}
