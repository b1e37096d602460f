/*
 * Carries one outside sign-off record as strings, bound from the request and converted to and from
 * KmImissiveOutSign. reset sets every field back to null before the form is reused, then lets
 * ExtendForm reset its own state. getToModelPropertyMap supplies the conversion rules: those the
 * parent declares, plus one that turns docCreatorId into the docCreator reference of type
 * SysOrgElement. No other field of this form gets a rule of its own in that map.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveOutSign;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 外部签收 Form; fdSignatureId names the signature the signing page uses.
 */
public class KmImissiveOutSignForm extends ExtendForm {

	/**
	 * 所属正式文档ID
	 */
	private String fdMainId;

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	/**
	 * 所属正式文档名称
	 */
	private String fdMainName;

	public String getFdMainName() {
		return fdMainName;
	}

	public void setFdMainName(String fdMainName) {
		this.fdMainName = fdMainName;
	}

	/**
	 * 签收状态（0：待签收；1：已签收）
	 */
	private String fdStatus;

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * 链接地址
	 */
	private String fdUrl;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	/**
	 * 拓展信息
	 */
	private String fdExtmsg;

	public String getFdExtmsg() {
		return fdExtmsg;
	}

	public void setFdExtmsg(String fdExtmsg) {
		this.fdExtmsg = fdExtmsg;
	}

	/**
	 * Creation time is kept as text; this form only carries the string and does not check its
	 * format.
	 */
	private String docCreateTime;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * This is the only field with a conversion rule here, and it becomes the model's docCreator;
	 * docCreatorName next to it is not converted by this form.
	 */
	private String docCreatorId;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	private String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * 传阅类型（0：直接签收；1：登录签收）
	 */
	private String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 顺序
	 */
	private String fdOrder;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 签收人
	 */
	private String fdSignatoryId;

	public String getFdSignatoryId() {
		return fdSignatoryId;
	}

	public void setFdSignatoryId(String fdSignatoryId) {
		this.fdSignatoryId = fdSignatoryId;
	}

	/**
	 * 签章
	 */
	private String fdSignatureId;

	public String getFdSignatureId() {
		return fdSignatureId;
	}

	public void setFdSignatureId(String fdSignatureId) {
		this.fdSignatureId = fdSignatureId;
	}

	/**
	 * Sets all twelve fields declared here to null, then calls ExtendForm.reset last, so the
	 * parent's state is reset after this form's own.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdMainId = null;
		this.fdMainName = null;
		this.fdStatus = null;
		this.fdUrl = null;
		this.fdExtmsg = null;
		this.docCreateTime = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.fdType = null;
		this.fdOrder = null;
		this.fdSignatoryId = null;
		this.fdSignatureId = null;
		super.reset(mapping, request);
	}

	/**
	 * Names the model class this form is converted to and from, so the conversion rules below
	 * apply to KmImissiveOutSign.
	 */
	@Override
	public Class getModelClass() {
		return KmImissiveOutSign.class;
	}

	/**
	 * Static, so one map is shared by every instance of this form; it is built on first demand and
	 * then reused.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The first call builds the map; every later call returns that same object.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent rules are copied in first, so the put below replaces any parent entry with
			// the same key docCreatorId.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
