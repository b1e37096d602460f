/*
 * Form bean bound to KmImissiveRegDetailList that carries one distribution entry as strings. It
 * holds the source document's id, title, number, creation time and link, the delivery settings,
 * the receiving unit and departments, the signer, sign time and status. It also holds review and
 * sign opinions and an attachment permission flag. reset clears every field declared here before
 * the parent reset runs. getToModelPropertyMap turns four id strings into model references when
 * the form is converted.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单对象
 */
public class KmImissiveRegDetailListForm extends ExtendForm {
    /**
     * Held as text like the other fields; reset sets it to null rather than to zero, so a cleared
     * form has no count at all.
     */
    private String fdRemindeCount ;

    public String getFdRemindeCount() {
        return fdRemindeCount;
    }

    public void setFdRemindeCount(String fdRemindeCount) {
        this.fdRemindeCount = fdRemindeCount;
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
	 * 发文
	 */
	protected String fdRegId = null;
	/**
	 * 发文标题
	 */
	protected String fdRegName = null;
	/**
	 * 发文编号
	 */
	protected String fdRegNo = null;
	/**
	 * 发文时间
	 */
	protected String fdRegDocCreateTime = null;
	/**
	 * 阅办链接
	 */
	protected String fdRegLink = null;

	/**
	 * 文件发送方式
	 */
	protected String fdRegSendId = null;
	/**
	 * 签收类型
	 */
	protected String fdRegReceiveId = null;

	/**
	 * No converter of its own is added for this field in getToModelPropertyMap, so only the
	 * inherited mapping applies to it.
	 */
	protected String fdReceiveId = null;

	public String getFdReceiveId() {
		return fdReceiveId;
	}

	public void setFdReceiveId(String fdReceiveId) {
		this.fdReceiveId = fdReceiveId;
	}

	/**
	 * 国内分发审核意见
	 */
	protected String fdReadReviewOpinion = null;

	public String getFdReadReviewOpinion() {
		return fdReadReviewOpinion;
	}

	public void setFdReadReviewOpinion(String fdReadReviewOpinion) {
		this.fdReadReviewOpinion = fdReadReviewOpinion;
	}

	/**
	 * 国内分发签收意见
	 */
	protected String fdReadSendOpinion = null;

	public String getFdReadSendOpinion() {
		return fdReadSendOpinion;
	}

	public void setFdReadSendOpinion(String fdReadSendOpinion) {
		this.fdReadSendOpinion = fdReadSendOpinion;
	}

	/**
	 * 附件是否具有权限
	 */
	protected String fdAttAuthFlag = null;

	public String getFdAttAuthFlag() {
		return fdAttAuthFlag;
	}

	public void setFdAttAuthFlag(String fdAttAuthFlag) {
		this.fdAttAuthFlag = fdAttAuthFlag;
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
	 * 拟来文单位
	 */
	protected String fdFromUnit;
	/**
	 * 接收部门
	 */
	protected String fdOrgIds;
	/**
	 * 接收部门
	 */
	protected String fdOrgNames;

    public String getFdFromUnit() {
        return fdFromUnit;
    }

    public void setFdFromUnit(String fdFromUnit) {
        this.fdFromUnit = fdFromUnit;
    }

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

    /**
     * 类型
     */
    protected String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdRegId() {
		return fdRegId;
	}

	public void setFdRegId(String fdRegId) {
		this.fdRegId = fdRegId;
	}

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

	public String getFdRegDocCreateTime() {
		return fdRegDocCreateTime;
	}

	/**
	 * Stored as text; no date converter is registered for it in this form.
	 */
	public void setFdRegDocCreateTime(String fdRegDocCreateTime) {
		this.fdRegDocCreateTime = fdRegDocCreateTime;
	}

	public String getFdRegLink() {
		return fdRegLink;
	}

	public void setFdRegLink(String fdRegLink) {
		this.fdRegLink = fdRegLink;
	}

	public String getFdRegSendId() {
		return fdRegSendId;
	}

	public void setFdRegSendId(String fdRegSendId) {
		this.fdRegSendId = fdRegSendId;
	}

	public String getFdRegReceiveId() {
		return fdRegReceiveId;
	}

	public void setFdRegReceiveId(String fdRegReceiveId) {
		this.fdRegReceiveId = fdRegReceiveId;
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

	public String getFdUnitId() {
		return fdUnitId;
	}

	/**
	 * Only the id is converted, into the fdUnit reference; fdUnitName is a separate string that no
	 * converter here touches.
	 */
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
	 * One string that may hold several ids; it is mapped to the fdOrg list, while fdOrgNames stays
	 * plain text.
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

	/**
	 * The id is mapped to fdSigner as a SysOrgElement; fdSignerName sits beside it and is not
	 * converted here.
	 */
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
	 * The fields of this class are cleared first and the parent reset runs last, so the inherited
	 * reset still happens on a reused form. Any new field must be added here, or it will keep the
	 * previous request's value.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdRemindeCount = null;
		this.fdSignType = null;//传阅结单方式
		this.fdRegId = null;
		this.fdRegName = null;
		this.fdRegNo = null;
		this.fdRegDocCreateTime = null;
		this.fdRegLink = null;
		this.fdRegSendId = null;
		this.fdRegReceiveId = null;
		this.fdRegDeliverType = null;
		this.fdRegType = null;
		this.fdDesc = null;
		this.fdUnitId = null;
		this.fdUnitName = null;
		this.fdFromUnit = null;
		this.fdOrgIds = null;
		this.fdSignerId = null;
		this.fdSignerName = null;
		this.fdSignTime = null;
		this.fdOrgNames = null;
		this.fdStatus = null;
		this.fdReceiveId = null;
		this.fdType = null;
		this.fdReadReviewOpinion = null;
		this.fdReadSendOpinion = null;
		this.fdAttAuthFlag = null;
		super.reset(mapping, request);
	}

	/**
	 * Names the model class this form is paired with.
	 */
	public Class getModelClass() {
		return KmImissiveRegDetailList.class;
	}
	
	/**
	 * Static, so the map is built once and shared by all instances of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built lazily: the first call copies the parent's entries and adds the four id converters
		// below, and later calls return the same object.
		if (toModelPropertyMap == null){
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The form's fdRegId becomes the fdReg property, typed as KmImissiveReg; the next two
			// entries follow the same pattern of form field to model property.
			toModelPropertyMap.put("fdRegId", new FormConvertor_IDToModel(
					"fdReg", KmImissiveReg.class));
			toModelPropertyMap.put("fdSignerId", new FormConvertor_IDToModel(
					"fdSigner", SysOrgElement.class));
			toModelPropertyMap.put("fdUnitId", new FormConvertor_IDToModel(
					"fdUnit", KmImissiveUnit.class));
			// Unlike the single-id entries above, fdOrgIds uses the list converter, so fdOrg on
			// the model side holds a list of SysOrgElement rather than a single element.
			toModelPropertyMap.put("fdOrgIds", new FormConvertor_IDsToModelList(
					"fdOrg", SysOrgElement.class));	
		}
		return toModelPropertyMap;
	}
}
