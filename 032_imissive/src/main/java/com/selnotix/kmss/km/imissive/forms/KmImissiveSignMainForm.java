/*
 * Form for sign-report documents, extending the shared missive main form. It adds the template,
 * drafter, checker, signer and drafting department, print counts, draft time, a detail id, a
 * delete flag and a PDF-change flag. Reset clears the template and people fields before the parent
 * reset runs. getToModelPropertyMap builds a mapping once per instance: it starts from the
 * parent's entries and adds converters. These turn the template id into a KmImissiveSignTemplate
 * reference, the person and department ids into SysOrgElement references, and the draft time into
 * a date.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.recycle.forms.ISysRecycleModelForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 签报表 Form
 *
 */
public class KmImissiveSignMainForm extends KmImissiveMainForm
		implements ISysRecycleModelForm {

	private String fdTemplateId;

	private String fdTemplateName;

	private String fdNeedContent;

	public String getFdDetailId() {
		return fdDetailId;
	}

	public void setFdDetailId(String fdDetailId) {
		this.fdDetailId = fdDetailId;
	}

	/**
	 * Declared after its accessors. Reset does not clear it, nor docDeleteFlag or fdIsChangePdf.
	 */
	private String fdDetailId;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	public String getFdNeedContent() {
		return fdNeedContent;
	}

	public void setFdNeedContent(String fdNeedContent) {
		this.fdNeedContent = fdNeedContent;
	}

	/**
	 * Print count and page count, kept as strings. No numeric check or conversion happens in this
	 * form.
	 */
	private String fdPrintNum = null;

	private String fdPrintPageNum = null;
	// 核稿人
	private String fdCheckerId = null;

	private String fdCheckerName = null;
	// 拟稿人
	private String fdDrafterId = null;

	private String fdDrafterName = null;
	// 签发人
	private String fdSignatureId = null;

	private String fdSignatureName = null;

	/**
	 * Draft time as submitted. getToModelPropertyMap converts it to the model's fdDraftTime as a
	 * date value.
	 */
	private String fdDraftTime = null;

	public String getFdPrintNum() {
		return fdPrintNum;
	}

	public void setFdPrintNum(String fdPrintNum) {
		this.fdPrintNum = fdPrintNum;
	}

	public String getFdPrintPageNum() {
		return fdPrintPageNum;
	}

	public void setFdPrintPageNum(String fdPrintPageNum) {
		this.fdPrintPageNum = fdPrintPageNum;
	}

	public String getFdDraftTime() {
		return fdDraftTime;
	}

	public void setFdDraftTime(String fdDraftTime) {
		this.fdDraftTime = fdDraftTime;
	}

	private String fdDraftDeptId = null;

	private String fdDraftDeptName = null;

	public String getFdDraftDeptId() {
		return fdDraftDeptId;
	}

	public void setFdDraftDeptId(String fdDraftDeptId) {
		this.fdDraftDeptId = fdDraftDeptId;
	}

	public String getFdDraftDeptName() {
		return fdDraftDeptName;
	}

	public void setFdDraftDeptName(String fdDraftDeptName) {
		this.fdDraftDeptName = fdDraftDeptName;
	}

	public String getFdCheckerId() {
		return fdCheckerId;
	}

	public void setFdCheckerId(String fdCheckerId) {
		this.fdCheckerId = fdCheckerId;
	}

	public String getFdCheckerName() {
		return fdCheckerName;
	}

	public void setFdCheckerName(String fdCheckerName) {
		this.fdCheckerName = fdCheckerName;
	}

	public String getFdDrafterId() {
		return fdDrafterId;
	}

	public void setFdDrafterId(String fdDrafterId) {
		this.fdDrafterId = fdDrafterId;
	}

	public String getFdDrafterName() {
		return fdDrafterName;
	}

	public void setFdDrafterName(String fdDrafterName) {
		this.fdDrafterName = fdDrafterName;
	}

	public String getFdSignatureId() {
		return fdSignatureId;
	}

	public void setFdSignatureId(String fdSignatureId) {
		this.fdSignatureId = fdSignatureId;
	}

	public String getFdSignatureName() {
		return fdSignatureName;
	}

	public void setFdSignatureName(String fdSignatureName) {
		this.fdSignatureName = fdSignatureName;
	}

	/**
	 * Clears fourteen fields, while fdDetailId, docDeleteFlag and fdIsChangePdf are left as they
	 * were. The parent reset runs last.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdTemplateId = null;
		this.fdTemplateName = null;
		this.fdNeedContent = null;
		this.fdPrintNum = null;
		this.fdPrintPageNum = null;
		this.fdDraftTime = null;
		this.fdDraftDeptId = null;
		this.fdDraftDeptName = null;
		this.fdDrafterId = null;
		this.fdDrafterName = null;
		this.fdSignatureId = null;
		this.fdSignatureName = null;
		this.fdCheckerId = null;
		this.fdCheckerName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmImissiveSignMain.class;
	}

	/**
	 * Built lazily by getToModelPropertyMap and cached per instance, so later calls return the
	 * same map object.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries are copied first, so the puts below win for any key the parent also
			// defines.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each ID converter names the model property and the type of the referenced object.
			// For example, a submitted fdDrafterId becomes the model's fdDrafter as a
			// SysOrgElement.
			toModelPropertyMap.put("fdTemplateId", new FormConvertor_IDToModel(
					"fdTemplate", KmImissiveSignTemplate.class));
			toModelPropertyMap.put("fdDrafterId", new FormConvertor_IDToModel(
					"fdDrafter", SysOrgElement.class));
			toModelPropertyMap.put("fdSignatureId",
					new FormConvertor_IDToModel("fdSignature",
							SysOrgElement.class));
			toModelPropertyMap.put("fdDraftDeptId",
					new FormConvertor_IDToModel("fdDraftDept",
							SysOrgElement.class));
			toModelPropertyMap.put("fdCheckerId", new FormConvertor_IDToModel(
					"fdChecker", SysOrgElement.class));
			// The value stored in the map is the return of setDateTimeType("date"). That call
			// marks fdDraftTime for date conversion.
			toModelPropertyMap.put("fdDraftTime", new FormConvertor_Common(
					"fdDraftTime").setDateTimeType("date"));
		}
		return toModelPropertyMap;
	}

	/**
	 * Integer rather than String, the only such field in this form.
	 */
	private Integer docDeleteFlag;

	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	private String fdIsChangePdf;

	public String getFdIsChangePdf() {
		return fdIsChangePdf;
	}

	public void setFdIsChangePdf(String fdIsChangePdf) {
		this.fdIsChangePdf = fdIsChangePdf;
	}
}
