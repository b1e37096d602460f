/*
 * Carries one participant's state for a collaboration topic and maps it to the
 * KmCollaboratePartnerInfo model: read, reply and follow flags with their times, the person, the
 * operator and the operation type. The topic form keeps a list of these forms in its
 * partnerInfoForms. reset clears the fields, with the read flag set to "0" instead of null.
 * getToModelPropertyMap turns the topic, person and operator ids into model references.
 */
package com.selnotix.kmss.km.collaborate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.km.collaborate.model.KmCollaboratePartnerInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmCollaboratePartnerInfoForm extends ExtendForm {

	// 创建时间
	protected String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	// 是否已读（是1，否0）
	protected String fdIsRead = null;

	/**
	 * Held as a String flag; reset sets it to "0" rather than null, so a reset form reads as
	 * unread.
	 */
	public String getFdIsRead() {
		return fdIsRead;
	}

	public void setFdIsRead(String fdIsRead) {
		this.fdIsRead = fdIsRead;
	}

	// 是否回复（是1，否0）
	protected String fdIsReply = null;

	/**
	 * A String flag here, while the topic form's field of the same name is a Boolean; reset sets
	 * this one to null.
	 */
	public String getFdIsReply() {
		return fdIsReply;
	}

	public void setFdIsReply(String fdIsReply) {
		this.fdIsReply = fdIsReply;
	}

	// 阅读时间
	protected String fdReadTime = null;

	public String getFdReadTime() {
		return fdReadTime;
	}

	public void setFdReadTime(String fdReadTime) {
		this.fdReadTime = fdReadTime;
	}

	// 是否关注
	protected String fdIsFollow = null;

	public String getFdIsFollow() {
		return fdIsFollow;
	}

	public void setFdIsFollow(String fdIsFollow) {
		this.fdIsFollow = fdIsFollow;
	}

	// 关注时间
	protected String fdFollowTime = null;

	public String getFdFollowTime() {
		return fdFollowTime;
	}

	public void setFdFollowTime(String fdFollowTime) {
		this.fdFollowTime = fdFollowTime;
	}

	// 操作者
	protected String fdOperatorId = null;

	/**
	 * Converted to the model's fdOperator as a SysOrgElement reference; fdOperatorName has no
	 * converter.
	 */
	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	protected String fdOperatorName = null;

	public String getFdOperatorName() {
		return fdOperatorName;
	}

	public void setFdOperatorName(String fdOperatorName) {
		this.fdOperatorName = fdOperatorName;
	}

	// 操作类型
	protected String fdOperateType = null;

	public String getFdOperateType() {
		return fdOperateType;
	}

	public void setFdOperateType(String fdOperateType) {
		this.fdOperateType = fdOperateType;
	}

	// 协同信息
	protected String fdCommunicationMainId = null;

	/**
	 * Converted to the model's fdCommunicationMain, the topic this entry belongs to.
	 */
	public String getFdCommunicationMainId() {
		return fdCommunicationMainId;
	}

	public void setFdCommunicationMainId(String fdCommunicationMainId) {
		this.fdCommunicationMainId = fdCommunicationMainId;
	}

	protected String fdCommunicationMainName = null;

	public String getFdCommunicationMainName() {
		return fdCommunicationMainName;
	}

	public void setFdCommunicationMainName(String fdCommunicationMainName) {
		this.fdCommunicationMainName = fdCommunicationMainName;
	}

	// 个人
	protected String fdPersonId = null;

	/**
	 * Converted to the model's fdPerson as a SysOrgElement reference; fdPersonName has no
	 * converter.
	 */
	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	protected String fdPersonName = null;

	public String getFdPersonName() {
		return fdPersonName;
	}

	public void setFdPersonName(String fdPersonName) {
		this.fdPersonName = fdPersonName;
	}

	// 是否查看过
	public String fdIsLook = "0";

	/**
	 * The field is public and starts as "0"; reset does not touch it, so a reused form keeps its
	 * last value.
	 */
	public String getFdIsLook() {
		return fdIsLook;
	}

	public void setFdIsLook(String fdIsLook) {
		this.fdIsLook = fdIsLook;
	}

	/**
	 * Clears every field except fdIsLook, sets fdIsRead to "0", then calls super.reset last.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdCreateTime = null;
		this.fdIsRead = "0";
		this.fdReadTime = null;
		this.fdIsFollow = null;
		this.fdFollowTime = null;
		this.fdOperateType = null;
		this.fdCommunicationMainId = null;
		this.fdCommunicationMainName = null;
		this.fdPersonId = null;
		this.fdPersonName = null;
		this.fdOperatorId = null;
		this.fdOperatorName = null;
		this.fdIsReply = null;
		super.reset(mapping, request);
	}

	/**
	 * Names KmCollaboratePartnerInfo as the model this form is paired with.
	 */
	public Class getModelClass() {
		return KmCollaboratePartnerInfo.class;
	}

	/**
	 * Shared by every instance, built on first use and filled directly in the static field.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries go in first, so the three puts below replace any parent converter
			// under the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap
					.put(
							"fdCommunicationMainId",
							new FormConvertor_IDToModel("fdCommunicationMain",
									KmCollaborateMain.class));
			toModelPropertyMap.put("fdPersonId",
					new FormConvertor_IDToModel("fdPerson",
							SysOrgElement.class));
			toModelPropertyMap.put("fdOperatorId",
					new FormConvertor_IDToModel("fdOperator",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
