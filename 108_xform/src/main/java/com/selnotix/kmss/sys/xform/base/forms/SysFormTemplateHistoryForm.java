/*
 * Carries one saved version of a form template between a web request and the
 * SysFormTemplateHistory model: the designer HTML, metadata XML, CSS, mode and display settings of
 * that version, plus its edition, change reason, the person who changed it and the time.
 * getToModelPropertyMap turns three ID strings into references to the common template, the owning
 * template and that person. reset clears every field this class declares before the parent reset
 * runs.
 */
package com.selnotix.kmss.sys.xform.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单模板历史表
 * 
 */
public class SysFormTemplateHistoryForm extends BaseCoreInnerForm {
	private String fdMultiLangContent;

	public String getFdMultiLangContent() {
		return fdMultiLangContent;
	}

	public void setFdMultiLangContent(String fdMultiLangContent) {
		this.fdMultiLangContent = fdMultiLangContent;
	}
	/**
	 * 设计稿
	 */
	private String fdDesignerHtml;

	public String getFdDesignerHtml() {
		return fdDesignerHtml;
	}

	public void setFdDesignerHtml(String fdDesignerHtml) {
		this.fdDesignerHtml = fdDesignerHtml;
	}

	/**
	 * 元数据
	 */
	private String fdMetadataXml;

	public String getFdMetadataXml() {
		return fdMetadataXml;
	}

	public void setFdMetadataXml(String fdMetadataXml) {
		this.fdMetadataXml = fdMetadataXml;
	}

	/**
	 * 模板或文件
	 */
	private String fdMode = String.valueOf(1);

	/**
	 * fdMode starts as "1" for a new instance, but reset sets it to null rather than back to "1".
	 */
	public String getFdMode() {
		return fdMode;
	}

	public void setFdMode(String fdMode) {
		this.fdMode = fdMode;
	}

	/**
	 * 显示类型
	 */
	private String fdDisplayType = String.valueOf(2);

	/**
	 * fdDisplayType starts as "2"; after reset it is null, the same as fdMode.
	 */
	public String getFdDisplayType() {
		return fdDisplayType;
	}

	public void setFdDisplayType(String fdDisplayType) {
		this.fdDisplayType = fdDisplayType;
	}

	/**
	 * 表单文件名（如果当前是文件方式）
	 */
	private String fdFormFileName;

	public String getFdFormFileName() {
		return fdFormFileName;
	}

	public void setFdFormFileName(String fdFormFileName) {
		this.fdFormFileName = fdFormFileName;
	}

	/**
	 * 最后修改时间
	 */
	private Date fdAlterTime;

	/**
	 * fdAlterTime is a java.util.Date, unlike the other properties, which are strings;
	 * getToModelPropertyMap adds no entry for it.
	 */
	public Date getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(Date fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	/**
	 * 模板版本
	 */
	private String fdTemplateEdition;

	public String getFdTemplateEdition() {
		return fdTemplateEdition;
	}

	public void setFdTemplateEdition(String fdTemplateEdition) {
		this.fdTemplateEdition = fdTemplateEdition;
	}

	/*
	 * 自定义CSS
	 */
	private String fdCss = null;

	public String getFdCss() {
		return fdCss;
	}

	public void setFdCss(String fdCss) {
		this.fdCss = fdCss;
	}

	/**
	 * 用于设计器加载
	 */
	private String fdCssDesigner = null;

	public String getFdCssDesigner() {
		return fdCssDesigner;
	}

	public void setFdCssDesigner(String fdCssDesigner) {
		this.fdCssDesigner = fdCssDesigner;
	}

	/**
	 * 布局分类
	 */
	private String fdCommonTemplateId = null;

	public String getFdCommonTemplateId() {
		return fdCommonTemplateId;
	}

	public void setFdCommonTemplateId(String fdCommonTemplateId) {
		this.fdCommonTemplateId = fdCommonTemplateId;
	}

	private String fdCommonTemplateName = null;

	public String getFdCommonTemplateName() {
		return fdCommonTemplateName;
	}

	public void setFdCommonTemplateName(String fdCommonTemplateName) {
		this.fdCommonTemplateName = fdCommonTemplateName;
	}

	/**
	 * 模板
	 */
	private String fdTemplateId;

	/**
	 * ID of the template this history entry belongs to; getToModelPropertyMap converts it into a
	 * SysFormTemplate reference.
	 */
	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	/**
	 * 修改者
	 */
	private String fdAlterorId;

	/**
	 * The ID string of the person who changed the template; getToModelPropertyMap converts it to a
	 * SysOrgPerson and adds no entry for fdAlterorName.
	 */
	public String getFdAlterorId() {
		return fdAlterorId;
	}

	public void setFdAlterorId(String fdAlterorId) {
		this.fdAlterorId = fdAlterorId;
	}

	private String fdAlterorName;

	public String getFdAlterorName() {
		return fdAlterorName;
	}

	public void setFdAlterorName(String fdAlterorName) {
		this.fdAlterorName = fdAlterorName;
	}

	/**
	 * 入口对象
	 */
	private String fdMainModelName;

	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}

	/**
	 * 片段ID
	 */
	private String fdFragmentSetIds;

	public String getFdFragmentSetIds() {
		return fdFragmentSetIds;
	}

	public void setFdFragmentSetIds(String fdFragmentSetIds) {
		this.fdFragmentSetIds = fdFragmentSetIds;
	}

	/**
	 * 修改原因
	 */
	private String fdChangeLog;

	public String getFdChangeLog() {
		return fdChangeLog;
	}

	public void setFdChangeLog(String fdChangeLog) {
		this.fdChangeLog = fdChangeLog;
	}

	public Class getModelClass() {
		return SysFormTemplateHistory.class;
	}

	/**
	 * Sets every property declared in this class to null, including fdMode and fdDisplayType, so a
	 * form reused after reset loses their initial "1" and "2", then calls super.reset.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdMultiLangContent = null;
		fdDesignerHtml = null;
		fdMetadataXml = null;
		fdMode = null;
		fdDisplayType = null;
		fdFormFileName = null;
		fdAlterTime = null;
		fdAlterorId = null;
		fdAlterorName = null;
		fdTemplateEdition = null;
		fdCss = null;
		fdCssDesigner = null;
		fdCommonTemplateId = null;
		fdCommonTemplateName = null;
		fdMainModelName = null;
		fdTemplateId = null;
		fdFragmentSetIds = null;
		fdChangeLog = null;
		super.reset(mapping, request);
	}

	/**
	 * Static and filled lazily, so all instances share the map built by the first call that sees
	 * it null.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited rules are copied first; the three ID entries below then add to them or
			// override them by key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdCommonTemplateId converts under the name fdCommonTemplate to
			// SysFormCommonTemplate, fdTemplateId under fdTemplate to SysFormTemplate, and
			// fdAlterorId under fdAlteror to SysOrgPerson.
			toModelPropertyMap.put("fdCommonTemplateId",
					new FormConvertor_IDToModel("fdCommonTemplate",
							SysFormCommonTemplate.class));
			toModelPropertyMap.put("fdTemplateId",
					new FormConvertor_IDToModel("fdTemplate",
							SysFormTemplate.class));
			toModelPropertyMap.put("fdAlterorId",
					new FormConvertor_IDToModel("fdAlteror",
							SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}

}
