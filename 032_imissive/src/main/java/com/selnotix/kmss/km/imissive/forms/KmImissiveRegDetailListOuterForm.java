/*
 * Form bean bound to KmImissiveRegDetailListOuter that holds all of its values as strings. These
 * include a parent business id, the document title and number, the proposed sending unit, delivery
 * settings, the receiving unit and departments, signer, sign time, status, opinions and creator
 * details. reset clears the id, title, unit, delivery, signer and status fields before the parent
 * reset runs. getToModelPropertyMap converts the signer, unit and department ids into model
 * references, and getAttachmentForms exposes a per-instance attachment map.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单对象
 */
public class KmImissiveRegDetailListOuterForm extends ExtendForm implements IAttachmentForm {
	/**
	 * Carries the parent record's id as plain text; getToModelPropertyMap registers no converter
	 * for it.
	 */
	protected String fdBizId = null;

	public String getFdBizId() {
		return fdBizId;
	}

	public void setFdBizId(String fdBizId) {
		this.fdBizId = fdBizId;
	}

	/**
	 * 外部交换意见
	 */
	protected String fdReadReviewOpinion = null;

	public String getFdReadReviewOpinion() {
		return fdReadReviewOpinion;
	}

	public void setFdReadReviewOpinion(String fdReadReviewOpinion) {
		this.fdReadReviewOpinion = fdReadReviewOpinion;
	}

	/**
	 * 外部交换意见
	 */
	protected String fdReadSendOpinion = null;

	public String getFdReadSendOpinion() {
		return fdReadSendOpinion;
	}

	public void setFdReadSendOpinion(String fdReadSendOpinion) {
		this.fdReadSendOpinion = fdReadSendOpinion;
	}

	protected String fdReceiveId = null;

	public String getFdReceiveId() {
		return fdReceiveId;
	}

	public void setFdReceiveId(String fdReceiveId) {
		this.fdReceiveId = fdReceiveId;
	}

	/**
	 * 公文标题
	 */
	protected String fdRegName = null;
	/**
	 * 公文编号
	 */
	protected String fdRegNo = null;
	/**
	 * 拟来文单位Id
	 */
	protected String fdFromUnitId = null;
	/**
	 * 拟来文单位名称
	 */
	protected String fdFromUnitName = null;

	public String getFdRegName() {
		return fdRegName;
	}

	public void setFdRegName(String fdRegName) {
		this.fdRegName = fdRegName;
	}

	public String getFdRegNo() {
		return fdRegNo;
	}

	public void setFdRegNo(String fdRegNo) {
		this.fdRegNo = fdRegNo;
	}

	/**
	 * Unlike fdUnitId, this id has no converter here, so it stays a plain string on the form side.
	 */
	public String getFdFromUnitId() {
		return fdFromUnitId;
	}

	public void setFdFromUnitId(String fdFromUnitId) {
		this.fdFromUnitId = fdFromUnitId;
	}

	public String getFdFromUnitName() {
		return fdFromUnitName;
	}

	public void setFdFromUnitName(String fdFromUnitName) {
		this.fdFromUnitName = fdFromUnitName;
	}

	/**
	 * 传阅结单方式
	 */
	protected String fdSignType = null;

	public String getFdSignType() {
		return fdSignType;
	}

	public void setFdSignType(String fdSignType) {
		this.fdSignType = fdSignType;
	}

	/**
	 * 分发方式
	 */
	protected String fdRegDeliverType = null;
	/**
	 * 分发形式
	 */
	protected String fdRegType = null;
	/**
	 * 收文类型
	 */
	protected String fdType;
	/**
	 * 分发方式备注
	 */
	protected String fdDesc = null;
	/**
	 * 接收单位
	 */
	protected String fdUnitId;
	/**
	 * 接收单位
	 */
	protected String fdUnitName;
	/**
	 * 接收部门
	 */
	protected String fdOrgIds;
	/**
	 * 接收部门
	 */
	protected String fdOrgNames;
	/**
	 * 签收人
	 */
	protected String fdSignerId = null;
	/**
	 * 签收人
	 */
	protected String fdSignerName = null;
	/**
	 * 签收时间
	 */
	protected String fdSignTime;
	/**
	 * 状态
	 */
	protected String fdStatus;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdRegDeliverType() {
		return fdRegDeliverType;
	}

	public void setFdRegDeliverType(String fdRegDeliverType) {
		this.fdRegDeliverType = fdRegDeliverType;
	}

	public String getFdRegType() {
		return fdRegType;
	}

	public void setFdRegType(String fdRegType) {
		this.fdRegType = fdRegType;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	/**
	 * Converted into the fdUnit reference, typed as KmImissiveUnit; fdUnitName is left as separate
	 * text.
	 */
	public String getFdUnitId() {
		return fdUnitId;
	}

	public void setFdUnitId(String fdUnitId) {
		this.fdUnitId = fdUnitId;
	}

	public String getFdUnitName() {
		return fdUnitName;
	}

	public void setFdUnitName(String fdUnitName) {
		this.fdUnitName = fdUnitName;
	}

	public String getFdOrgIds() {
		return fdOrgIds;
	}

	/**
	 * May hold several ids in one string, which the list converter maps to fdOrg.
	 */
	public void setFdOrgIds(String fdOrgIds) {
		this.fdOrgIds = fdOrgIds;
	}

	public String getFdOrgNames() {
		return fdOrgNames;
	}

	public void setFdOrgNames(String fdOrgNames) {
		this.fdOrgNames = fdOrgNames;
	}

	public String getFdSignerId() {
		return fdSignerId;
	}

	public void setFdSignerId(String fdSignerId) {
		this.fdSignerId = fdSignerId;
	}

	public String getFdSignerName() {
		return fdSignerName;
	}

	public void setFdSignerName(String fdSignerName) {
		this.fdSignerName = fdSignerName;
	}

	public String getFdSignTime() {
		return fdSignTime;
	}

	public void setFdSignTime(String fdSignTime) {
		this.fdSignTime = fdSignTime;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * Kept only as a string; no converter for it is added in this form.
	 */
	private String docCreatorId = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	private String docCreatorName = null;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	private String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * The parent reset runs last, after this form's own fields are nulled, so a reused form also
	 * starts from the parent's defaults.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdBizId = null;
		this.fdReceiveId = null;
		this.fdRegName = null;
		this.fdRegNo = null;
		this.fdFromUnitId = null;
		this.fdFromUnitName = null;
		this.fdRegDeliverType = null;
		this.fdRegType = null;
		this.fdSignType = null;
		this.fdUnitId = null;
		this.fdUnitName = null;
		this.fdOrgIds = null;
		this.fdOrgNames = null;
		this.fdSignerId = null;
		this.fdSignerName = null;
		this.fdSignTime = null;
		this.fdStatus = null;
		this.fdType = null;
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmImissiveRegDetailListOuter.class;
	}

	/**
	 * Static and volatile: one map serves all instances, and the volatile write makes the fully
	 * built map visible to other threads.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built lazily on first use. Compared with KmImissiveRegDetailListForm there is no fdRegId
		// entry here, since this form has no fdRegId field.
		if (toModelPropertyMap == null) {
			// Filled in a local variable, so the shared field is never seen holding a half-built
			// map.
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("fdSignerId",
					new FormConvertor_IDToModel("fdSigner", SysOrgElement.class));
			map.put("fdUnitId",
					new FormConvertor_IDToModel("fdUnit", KmImissiveUnit.class));
			// fdOrgIds uses the list converter, so fdOrg on the model is a list of SysOrgElement,
			// not a single element.
			map.put("fdOrgIds", new FormConvertor_IDsToModelList(
					"fdOrg", SysOrgElement.class));
			// Assigned only once every entry is in place. If two threads build the map at the same
			// time, each makes an equal map and the last assignment is kept.
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/**
	 * An instance field, so each form keeps its own attachment entries; it is created with the
	 * object, and this class's reset does not replace it.
	 */
	private AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
}
