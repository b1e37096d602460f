/*
 * Model of an outer distribution row. Unlike KmImissiveRegDetailList, it has no fdReg link and
 * instead holds its own copies of registration data: title, number, deliver and registration
 * types, and opinions. It also keeps a source unit, a business id and a JSON payload that is read
 * and written through the inherited lazy-field helpers. It extends ExtendAuthModel and exposes
 * attachments. Its form mapping flattens only the unit, source unit, signer and org list, because
 * the other values are plain fields on the row itself.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.imissive.forms.KmImissiveRegDetailListOuterForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmImissiveRegDetailListOuter extends ExtendAuthModel implements ISysNotifyModel, IAttachment, InterceptFieldEnabled {

	/**
	 * 涉密业务ID
	 */
	protected String fdBizId = null;

	public String getFdBizId() {
		return fdBizId;
	}

	public void setFdBizId(String fdBizId) {
		this.fdBizId = fdBizId;
	}

	/**
	 * OA收文已阅后，批阅意见中的内容。
	 */
	protected String fdReadReviewOpinion;
	/**
	 * OA收文已阅后，当子流程 回流 到主流程后，所有已阅后的发送意见被汇总到这个变量。
	 */
	protected String fdReadSendOpinion;

	/**
	 * The opinions are stored on this row, whereas KmImissiveRegDetailList reads them from its
	 * registration.
	 */
	public String getFdReadReviewOpinion() {
		return fdReadReviewOpinion;
	}

	public void setFdReadReviewOpinion(String fdReadReviewOpinion) {
		this.fdReadReviewOpinion = fdReadReviewOpinion;
	}

	public String getFdReadSendOpinion() {
		return fdReadSendOpinion;
	}

	public void setFdReadSendOpinion(String fdReadSendOpinion) {
		this.fdReadSendOpinion = fdReadSendOpinion;
	}

	/**
	 * 登记标题
	 */
	protected String fdRegName;
	/**
	 * 登记编号
	 */
	protected String fdRegNo;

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
	 * 原始单位
	 */
	protected KmImissiveUnit fdFromUnit;

	/**
	 * Mapped to fdFromUnitId and fdFromUnitName, beside the signing unit fdUnit, which maps to
	 * fdUnitId and fdUnitName.
	 */
	public KmImissiveUnit getFdFromUnit() {
		return fdFromUnit;
	}

	public void setFdFromUnit(KmImissiveUnit fdFromUnit) {
		this.fdFromUnit = fdFromUnit;
	}

	/**
	 * JSON数据（延迟加载字段）
	 */
	private String fdJson;

	/**
	 * Returns what the inherited readLazyField gives for the key "fdJson" and the current field
	 * value, not the field directly; the key matches the field name.
	 */
	public String getFdJson() {
		return (String) readLazyField("fdJson", this.fdJson);
	}

	/**
	 * Stores the return value of writeLazyField, called with the key, the old value and the new
	 * value, rather than the argument itself.
	 */
	public void setFdJson(String fdJson) {
		this.fdJson = (String) writeLazyField("fdJson", this.fdJson, fdJson);
	}

	/**
	 * 会签状态
	 */
	protected String fdSignType;
	
	
	
	public String getFdSignType ()
	{
		return fdSignType;
	}
	
	public void setFdSignType (String fdSignType)
	{
		this.fdSignType = fdSignType;
	} 

	/**
	 * "登记"或者"归档"
	 */
	protected String fdRegDeliverType = null;
	/**
	 * 登记发文(sendMain)还是登记收文(receiveMain)
	 */
	protected String fdRegType = null;

	/**
	 * 签收类型
	 */
	protected String fdType;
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

	/**
	 * 收文公告的ID
	 */
	protected String fdReceiveId;

	public String getFdReceiveId() {
		return fdReceiveId;
	}

	public void setFdReceiveId(String fdReceiveId) {
		this.fdReceiveId = fdReceiveId;
	}


	/**
	 * 单位列表
	 */
	protected List<SysOrgElement> fdOrg = new ArrayList<SysOrgElement>();

	/**
	 * Starts as an empty list, so it reads as non-null until setFdOrg stores null.
	 */
	public List<SysOrgElement> getFdOrg() {
		return fdOrg;
	}

	public void setFdOrg(List<SysOrgElement> fdOrg) {
		this.fdOrg = fdOrg;
	}

	/**
	 * 签收人
	 */
	protected SysOrgElement fdSigner = null;
	/**
	 * 签收时间
	 */
	protected java.util.Date fdSignTime;
	/**
	 * 签收单位
	 */
	protected KmImissiveUnit fdUnit;

	/**
	 * 登记状态
	 */
	protected String fdStatus;

	public SysOrgElement getFdSigner() {
		return fdSigner;
	}

	public void setFdSigner(SysOrgElement fdSigner) {
		this.fdSigner = fdSigner;
	}

	public Date getFdSignTime() {
		return fdSignTime;
	}

	public void setFdSignTime(Date fdSignTime) {
		this.fdSignTime = fdSignTime;
	}

	public KmImissiveUnit getFdUnit() {
		return fdUnit;
	}

	public void setFdUnit(KmImissiveUnit fdUnit) {
		this.fdUnit = fdUnit;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	@Override
	public Class getFormClass() {
		return KmImissiveRegDetailListOuterForm.class;
	}


	/**
	 * Static, so outer rows share one mapping, built on the first call to the method below.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	@SuppressWarnings("unchecked")
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Inherited entries go in first; the lines below add the entries for this row.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// No fdReg paths appear here because the row has no such link; only the units and the
			// signer are flattened into id and name pairs.
			toFormPropertyMap.put("fdUnit.fdId", "fdUnitId");
			toFormPropertyMap.put("fdUnit.fdName", "fdUnitName");
			toFormPropertyMap.put("fdFromUnit.fdId", "fdFromUnitId");
			toFormPropertyMap.put("fdFromUnit.fdName", "fdFromUnitName");
			toFormPropertyMap.put("fdSigner.fdId", "fdSignerId");
			toFormPropertyMap.put("fdSigner.fdName", "fdSignerName");
			// Same list-to-string conversion as in KmImissiveRegDetailList: fdOrgIds and
			// fdOrgNames come from each element's fdId and fdName.
			toFormPropertyMap.put("fdOrg",
					new ModelConvertor_ModelListToString("fdOrgIds:fdOrgNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Held by each row, unlike the static property map, and returned as is by getAttachmentForms.
	 */
	protected AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return this.autoHashMap;
	}

	/**
	 * Always returns null; this model declares no subject field of its own.
	 */
	public String getDocSubject() {
		return null;
	};
}
