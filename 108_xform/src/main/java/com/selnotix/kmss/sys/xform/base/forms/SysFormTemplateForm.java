/*
 * Carries a form template between a web request and the SysFormTemplate model: designer HTML,
 * metadata XML, mode and display settings, CSS, events and layout choices. Templates nest:
 * fdParentFormId points at a parent template, while fdSubForms and fdMobileForms hold child
 * SysFormTemplateForm entries that getToModelPropertyMap turns into model lists tied back through
 * fdParentForm. reset restores the defaults that the field initializers set and empties the child
 * lists, and the conversion map adds ID and list converters on top of the inherited ones.
 */
package com.selnotix.kmss.sys.xform.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单模板表
 * 
 */
public class SysFormTemplateForm extends BaseCoreInnerForm {
	private String fdMultiLangContent;

	public String getFdMultiLangContent() {
		return fdMultiLangContent;
	}

	public void setFdMultiLangContent(String fdMultiLangContent) {
		this.fdMultiLangContent = fdMultiLangContent;
	}
	/**
	 * 模板名字
	 */
	private String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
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
	 * fdMode starts as the string "1", and reset writes the same "1" back, so keep the initializer
	 * and reset in step when changing it.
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

	private String fdFormFileName;

	/**
	 * fdDisplayType starts as "2", and reset restores "2" as well.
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
	public String getFdFormFileName() {
		return fdFormFileName;
	}

	public void setFdFormFileName(String fdFormFileName) {
		this.fdFormFileName = fdFormFileName;
	}

	/**
	 * 历史版本标记
	 */
	private String fdIsChanged = "false";

	/**
	 * fdIsChanged is kept as the text "false" rather than a boolean; reset writes "false" back, as
	 * it does for fdSaveAsNewEdition.
	 */
	public String getFdIsChanged() {
		return fdIsChanged;
	}

	public void setFdIsChanged(String fdIsChanged) {
		this.fdIsChanged = fdIsChanged;
	}

	/**
	 * 保存创建新版本
	 */
	private String fdSaveAsNewEdition = "false";

	public String getFdSaveAsNewEdition() {
		return fdSaveAsNewEdition;
	}

	public void setFdSaveAsNewEdition(String fdSaveAsNewEdition) {
		this.fdSaveAsNewEdition = fdSaveAsNewEdition;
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
	 * 表现事件配置
	 */
	private String fdFormEvent;

	public String getFdFormEvent() {
		return fdFormEvent;
	}

	public void setFdFormEvent(String fdFormEvent) {
		this.fdFormEvent = fdFormEvent;
	}

	/**
	 * 对应表单对象
	 */
	private String fdFormEntityName;

	public String getFdFormEntityName() {
		return fdFormEntityName;
	}

	public void setFdFormEntityName(String fdFormEntityName) {
		this.fdFormEntityName = fdFormEntityName;
	}

	/**
	 * 提升选项卡
	 */
	private boolean fdIsUpTab;

	/**
	 * fdIsUpTab is a primitive boolean, so it is false until set, and reset does not touch it.
	 */
	public boolean getFdIsUpTab() {
		return fdIsUpTab;
	}

	public void setFdIsUpTab(boolean fdIsUpTab) {
		this.fdIsUpTab = fdIsUpTab;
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
	 * Clears or re-defaults the listed fields before super.reset runs; fdName, fdMultiLangContent,
	 * fdCss, fdCssDesigner, fdChangeLog, fdIsUpTab and fdIsDefWebForm are not written by this
	 * method.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdDesignerHtml = null;
		fdMetadataXml = null;
		fdMode = String.valueOf(1);
		fdDisplayType = String.valueOf(2);
		fdFormFileName = null;
		fdCommonTemplateId = null;
		fdCommonTemplateName = null;
		fdSaveAsNewEdition = "false";
		fdIsChanged = "false";
		fdUseDefaultLayout = "true";
		fdFragmentSetIds = null;
		fdFormEvent = null;
		fdFormEntityName = null;
		fdParentFormId = null;
		fdParentFormName = null;
		fdMainModelName = null;
		fdPcFormId = null;
		fdOldFormId = null;
		// The child lists are emptied in place rather than replaced, so a list set through
		// setFdSubForms or setFdMobileForms stays the same object and must be non-null and support
		// clear.
		fdSubForms.clear();
		fdMobileForms.clear();
		super.reset(mapping, request);
	}

	public Class<SysFormTemplate> getModelClass() {
		return SysFormTemplate.class;
	}

	/**
	 * Shared by every instance and built on the first call to getToModelPropertyMap that finds it
	 * null.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited rules are copied before the four entries below, so those entries win on a
			// shared key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The ID strings become references: fdCommonTemplateId is converted with the name
			// fdCommonTemplate and class SysFormCommonTemplate, fdParentFormId with fdParentForm
			// and SysFormTemplate.
			toModelPropertyMap.put("fdCommonTemplateId",
					new FormConvertor_IDToModel("fdCommonTemplate",
							SysFormCommonTemplate.class));
			toModelPropertyMap.put("fdParentFormId",
					new FormConvertor_IDToModel("fdParentForm",
							SysFormTemplate.class));
			// Each child list is converted by a list converter given its own name and
			// fdParentForm, the same name the parent ID converts to above, so both list kinds
			// point back to their parent through one property.
			toModelPropertyMap.put("fdSubForms",
					new FormConvertor_FormListToModelList("fdSubForms",
							"fdParentForm"));
			toModelPropertyMap.put("fdMobileForms",
					new FormConvertor_FormListToModelList("fdMobileForms",
							"fdParentForm"));
		}
		return toModelPropertyMap;
	}

	protected String fdParentFormId = null;
	protected String fdParentFormName = null;
	/**
	 * Its element class is this form itself, so a template form can hold nested template forms;
	 * fdMobileForms below is built the same way.
	 */
	protected List fdSubForms = new AutoArrayList(SysFormTemplateForm.class);

	public String getFdParentFormId() {
		return fdParentFormId;
	}

	public void setFdParentFormId(String fdParentFormId) {
		this.fdParentFormId = fdParentFormId;
	}

	public String getFdParentFormName() {
		return fdParentFormName;
	}

	public void setFdParentFormName(String fdParentFormName) {
		this.fdParentFormName = fdParentFormName;
	}

	public List getFdSubForms() {
		return fdSubForms;
	}

	public void setFdSubForms(List fdSubForms) {
		this.fdSubForms = fdSubForms;
	}

	protected List fdMobileForms = new AutoArrayList(SysFormTemplateForm.class);

	public List getFdMobileForms() {
		return fdMobileForms;
	}

	public void setFdMobileForms(List fdMobileForms) {
		this.fdMobileForms = fdMobileForms;
	}

	/**
	 * Primitive boolean, false by default, read through isFdIsDefWebForm while fdIsUpTab uses a
	 * get accessor.
	 */
	private boolean fdIsDefWebForm;

	public boolean isFdIsDefWebForm() {
		return fdIsDefWebForm;
	}

	public void setFdIsDefWebForm(boolean fdIsDefWebForm) {
		this.fdIsDefWebForm = fdIsDefWebForm;
	}

	private String fdPcFormId;

	public String getFdPcFormId() {
		return fdPcFormId;
	}

	public void setFdPcFormId(String fdPcFormId) {
		this.fdPcFormId = fdPcFormId;
	}

	private String fdFragmentSetIds;

	public String getFdFragmentSetIds() {
		return this.fdFragmentSetIds;
	}

	public void setFdFragmentSetIds(String fdFragmentSetIds) {
		this.fdFragmentSetIds = fdFragmentSetIds;
	}

	private String fdMainModelName;

	public String getFdMainModelName() {
		return this.fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}

	/**
	 * 是否是默认样式 true 是； false 不是；
	 */
	private String fdUseDefaultLayout = "true";

	/**
	 * fdUseDefaultLayout is kept as the text "true" or "false", starting at "true"; reset also
	 * writes "true".
	 */
	public String getFdUseDefaultLayout() {
		return fdUseDefaultLayout;
	}

	public void setFdUseDefaultLayout(String fdUseDefaultLayout) {
		this.fdUseDefaultLayout = fdUseDefaultLayout;
	}

	private String fdChangeLog;

	public String getFdChangeLog() {
		return fdChangeLog;
	}

	public void setFdChangeLog(String fdChangeLog) {
		this.fdChangeLog = fdChangeLog;
	}

	private String fdOldFormId;

	public String getFdOldFormId() {
		return fdOldFormId;
	}

	public void setFdOldFormId(String fdOldFormId) {
		this.fdOldFormId = fdOldFormId;
	}
	
	
}
