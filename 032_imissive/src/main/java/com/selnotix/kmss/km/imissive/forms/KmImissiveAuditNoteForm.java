/*
 * Form bean carrying one approval opinion written on an outgoing document, held as strings between
 * the web layer and the KmImissiveAuditNote model. The stored values are the opinion text,
 * approver, department, approval time, approval record id, linked document id and type, unit code
 * and opinion type. reset clears every field before the parent reset, so a reused instance carries
 * no values from an earlier request. getToModelPropertyMap starts from the inherited mappings and
 * adds one date conversion for the approval time.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveAuditNote;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 发文撰写签批意见表 Form
 * 
 */
public class KmImissiveAuditNoteForm extends ExtendForm {

	// 意见内容
	private String fdContent;

	// 签批人
	private String fdApprover;

	// 签批人部门
	private String fdApproverDept;

	// 签批时间
	private String fdApprovalTime;

	// 审批记录ID
	private String fdApprovalRecodeId;

	// 关联主文档ID
	private String fdModelId;

	// 关联主文档类型
	private String fdModelName;

	private String fdUnitCode;
	
	//意见类型
	private String fdOpinionType;

	/**
	 * Every field must be nulled here. A field added to the form but left out of this method would
	 * keep its old value whenever the framework reuses the instance.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdContent = null;
		fdApprover = null;
		fdApproverDept = null;
		fdApprovalTime = null;
		fdApprovalRecodeId = null;
		fdModelId = null;
		fdModelName = null;
		fdUnitCode = null;
		fdOpinionType = null;
		super.reset(mapping, request);
	}

	/**
	 * Tells the form-to-model conversion which model class to populate.
	 */
	@Override
	public Class<KmImissiveAuditNote> getModelClass() {
		return KmImissiveAuditNote.class;
	}
	
	//定义Form属性转模型对象时特殊属性的转换方式
    private static FormToModelPropertyMap toModelPropertyMap;
    
    /**
     * The map is static, so it is built once and shared by all instances. The first call copies
     * the parent's mappings and only then adds its own, so the fdApprovalTime entry replaces any
     * inherited entry with that name.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if(toModelPropertyMap==null) {
            toModelPropertyMap = new FormToModelPropertyMap();
    		toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Converts the fdApprovalTime string as a "date" type value instead of copying it as
			// text. The submitted string must therefore be in a form this convertor can parse.
			toModelPropertyMap.put("fdApprovalTime", new FormConvertor_Common(
					"fdApprovalTime").setDateTimeType("date"));

    	}
        return toModelPropertyMap;
    }

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public String getFdApprover() {
		return fdApprover;
	}

	public void setFdApprover(String fdApprover) {
		this.fdApprover = fdApprover;
	}

	public String getFdApproverDept() {
		return fdApproverDept;
	}

	public void setFdApproverDept(String fdApproverDept) {
		this.fdApproverDept = fdApproverDept;
	}

	/**
	 * Kept as a String in the form; only the conversion map turns it into a date on the model.
	 */
	public String getFdApprovalTime() {
		return fdApprovalTime;
	}

	public void setFdApprovalTime(String fdApprovalTime) {
		this.fdApprovalTime = fdApprovalTime;
	}

	public String getFdApprovalRecodeId() {
		return fdApprovalRecodeId;
	}

	public void setFdApprovalRecodeId(String fdApprovalRecodeId) {
		this.fdApprovalRecodeId = fdApprovalRecodeId;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdUnitCode() {
		return fdUnitCode;
	}

	public void setFdUnitCode(String fdUnitCode) {
		this.fdUnitCode = fdUnitCode;
	}

	public String getFdOpinionType() {
		return fdOpinionType;
	}

	public void setFdOpinionType(String fdOpinionType) {
		this.fdOpinionType = fdOpinionType;
	}

	
}
