/*
 * Carries a saved print template version between the web layer and the SysPrintTemplateHistory
 * model. Most fields repeat those of SysPrintTemplateForm as text, and fdTemplateId links the
 * version to a SysPrintTemplate. A nested SysPrintTemplateForm is kept alongside. reset clears the
 * fields and swaps in a new nested form, and getToModelPropertyMap builds and caches the
 * id-to-reference conversions.
 */
package com.selnotix.kmss.sys.print.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.model.SysPrintTemplateHistory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysPrintTemplateHistoryForm extends BaseCoreInnerForm {

	protected String fdTmpXml = null;

	public String getFdTmpXml() {
		return fdTmpXml;
	}

	public void setFdTmpXml(String fdTmpXml) {
		this.fdTmpXml = fdTmpXml;
	}

	/**
	 * 打印模板展示使用jsp
	 */
	protected String fdDisplayJsp;

	public String getFdDisplayJsp() {
		return fdDisplayJsp;
	}

	public void setFdDisplayJsp(String fdDisplayJsp) {
		this.fdDisplayJsp = fdDisplayJsp;
	}

	/**
	 * Text here, unlike the Date-typed docCreateTime of SysPrintTemplateForm.
	 */
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected String docAlterTime = null;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	protected String fdTmpFileName = null;

	public String getFdTmpFileName() {
		return fdTmpFileName;
	}

	public void setFdTmpFileName(String fdTmpFileName) {
		this.fdTmpFileName = fdTmpFileName;
	}

	/**
	 * Converted to the docCreator organization element by the property map.
	 */
	protected String docCreatorId = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	protected String docCreatorName = null;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * Converted to the docAlteror organization element by the property map.
	 */
	protected String docAlterorId = null;

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	protected String docAlterorName = null;

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	/* 是否打印模板*/
	protected Boolean fdPrintTemplate = Boolean.FALSE;
	/**
	 * fdPrintMode, fdMainModelName and fdCss mirror the template form and are cleared by reset.
	 */
	protected String fdPrintMode;
	protected String fdMainModelName;
	protected String fdCss;

	public Boolean getFdPrintTemplate() {
		return fdPrintTemplate;
	}

	public void setFdPrintTemplate(Boolean fdPrintTemplate) {
		this.fdPrintTemplate = fdPrintTemplate;
	}

	public String getFdPrintMode() {
		return fdPrintMode;
	}

	public void setFdPrintMode(String fdPrintMode) {
		this.fdPrintMode = fdPrintMode;
	}

	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}

	public String getFdCss() {
		return fdCss;
	}

	public void setFdCss(String fdCss) {
		this.fdCss = fdCss;
	}

	protected Boolean fdPrintEdit = Boolean.FALSE;

	public Boolean getFdPrintEdit() {
		return fdPrintEdit;
	}

	public void setFdPrintEdit(Boolean fdPrintEdit) {
		this.fdPrintEdit = fdPrintEdit;
	}

	/**
	 * fdTemplateEdition and fdFormMode are plain values that reset clears.
	 */
	private String fdTemplateEdition;

	private String fdFormMode;

	public String getFdFormMode() {
		return fdFormMode;
	}

	public void setFdFormMode(String fdFormMode) {
		this.fdFormMode = fdFormMode;
	}

	public String getFdTemplateEdition() {
		return fdTemplateEdition;
	}

	public void setFdTemplateEdition(String fdTemplateEdition) {
		this.fdTemplateEdition = fdTemplateEdition;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Sets this form's own text and id fields to null before the nested form and the base
		// fields are reset.
		fdTmpXml = null;
		docCreateTime = null;
		docAlterTime = null;
		fdTmpFileName = null;
		docCreatorId = null;
		docCreatorName = null;
		docAlterorId = null;
		docAlterorName = null;
		fdMainModelName = null;
		fdDisplayJsp = null;
		fdCss = null;
		fdPrintMode = null;
		fdPrintEdit = null;

		fdTemplateId = null;
		fdTemplateName = null;
		fdTemplateEdition = null;
		fdFormMode = null;

		// The nested form is replaced with a new instance rather than cleared, so none of its
		// earlier values or list contents remain.
		sysPrintTemplateForm = new SysPrintTemplateForm();

		// Base fields are reset after this form's own fields.
		super.reset(mapping, request);
	}

	/**
	 * Names the model class this form converts to and from.
	 */
	public Class getModelClass() {
		return SysPrintTemplateHistory.class;
	}

	/**
	 * Cache shared by every history form, and separate from SysPrintTemplateForm's own cache.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on first use from a copy of the base map plus three id convertors.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
			map.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgElement.class));
			// fdTemplateId becomes the fdTemplate reference to a SysPrintTemplate.
			map.put("fdTemplateId",
					new FormConvertor_IDToModel("fdTemplate", SysPrintTemplate.class));
			// Published only once it is fully filled, so readers of the volatile field never see a
			// partial map.
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	private String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * This template id is converted by this class's map entries; fdTemplateName gets none.
	 */
	protected String fdTemplateId = null;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	protected String fdTemplateName = null;

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	/**
	 * Kept as a plain value; this form adds no map entry for it.
	 */
	protected String fdParentTemplateId = null;

	public String getFdParentTemplateId() {
		return fdParentTemplateId;
	}

	public void setFdParentTemplateId(String fdParentTemplateId) {
		this.fdParentTemplateId = fdParentTemplateId;
	}

	/**
	 * Nested template form, created with the history form and replaced on every reset.
	 */
	private SysPrintTemplateForm sysPrintTemplateForm = new SysPrintTemplateForm();

	public SysPrintTemplateForm getSysPrintTemplateForm() {
		return sysPrintTemplateForm;
	}

	public void setSysPrintTemplateForm(SysPrintTemplateForm sysPrintTemplateForm) {
		this.sysPrintTemplateForm = sysPrintTemplateForm;
	}
}
