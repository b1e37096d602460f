/*
 * Form bean that holds a fragment set's editable values for the web layer and names
 * SysFormFragmentSet as its model class, with almost every value kept as a string. Getter/setter
 * pairs carry the values. reset returns the listed fields to their defaults, and
 * getToModelPropertyMap supplies the property conversions, inheriting the parent's and adding one
 * that turns the category id into the docCategory relation. The conversion map is a static field
 * built on first use and shared by every instance of the class. Flags such as fdIsChanged and
 * fdSaveAsNewEdition are the strings "true" or "false", while fdIsUpTab is the one primitive
 * boolean.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysFormFragmentSetForm extends BaseCoreInnerForm {

	private String fdMultiLangContent;
	
	public String getFdMultiLangContent() {
		return fdMultiLangContent;
	}

	public void setFdMultiLangContent(String fdMultiLangContent) {
		this.fdMultiLangContent = fdMultiLangContent;
	}

	/**
	 * Creator and creation time are carried as plain strings, so the form never holds a user
	 * object or a Date for them; reset nulls all three.
	 */
	private String docCreatorId = null;

	private String docCreatorName = null;

	private String docCreateTime = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private String fdName = null;

	protected String fdOrder;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	private String fdDesignerHtml;
	private String fdMetadataXml;

	public String getFdDesignerHtml() {
		return fdDesignerHtml;
	}

	public void setFdDesignerHtml(String fdDesignerHtml) {
		this.fdDesignerHtml = fdDesignerHtml;
	}

	public String getFdMetadataXml() {
		return fdMetadataXml;
	}

	public void setFdMetadataXml(String fdMetadataXml) {
		this.fdMetadataXml = fdMetadataXml;
	}

	/**
	 * A new instance and every reset both start this at the string "2"; it is kept as text like
	 * the other fields.
	 */
	private String fdDisplayType = String.valueOf(2);
	private String fdFormFileName;

	public String getFdDisplayType() {
		return fdDisplayType;
	}

	public void setFdDisplayType(String fdDisplayType) {
		this.fdDisplayType = fdDisplayType;
	}

	public String getFdFormFileName() {
		return fdFormFileName;
	}

	public void setFdFormFileName(String fdFormFileName) {
		this.fdFormFileName = fdFormFileName;
	}

	/**
	 * Text flag rather than boolean, holding "true" or "false"; this and fdSaveAsNewEdition both
	 * go back to "false" on reset.
	 */
	private String fdIsChanged = "false";

	/**
	 * @return 表单设计器是否有变动
	 */
	public String getFdIsChanged() {
		return fdIsChanged;
	}

	/**
	 * @param fdIsChanged
	 *            表单设计器是否有变动
	 */
	public void setFdIsChanged(String fdIsChanged) {
		this.fdIsChanged = fdIsChanged;
	}

	private String fdSaveAsNewEdition = "false";
	private String fdFormEvent;
	private String fdFormEntityName;

	/**
	 * @return 是否保存为新版本
	 */
	public String getFdSaveAsNewEdition() {
		return fdSaveAsNewEdition;
	}

	/**
	 * @param fdSaveAsNewEdition
	 *            是否保存为新版本
	 */
	public void setFdSaveAsNewEdition(String fdSaveAsNewEdition) {
		this.fdSaveAsNewEdition = fdSaveAsNewEdition;
	}

	public String getFdFormEvent() {
		return fdFormEvent;
	}

	public void setFdFormEvent(String fdFormEvent) {
		this.fdFormEvent = fdFormEvent;
	}
	
	public String getFdFormEntityName() {
		return fdFormEntityName;
	}

	public void setFdFormEntityName(String fdFormEntityName) {
		this.fdFormEntityName = fdFormEntityName;
	}

	protected String fdCategoryId = null;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	protected String fdCategoryName = null;
	private String docAlterorName;
	private String docAlterTime;

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	protected String authEditorIds = null;

	public String getAuthEditorIds() {
		return authEditorIds;
	}

	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	protected String authEditorNames = null;

	protected String fdScopeId;
	protected String fdScopeName;

	/**
	 * One map shared by every instance of this class; volatile lets a map assigned by one thread
	 * be seen by other threads without locking.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	private boolean fdIsUpTab;
	
	public String getAuthEditorNames() {
		return authEditorNames;
	}

	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}

	public String getFdScopeId() {
		return fdScopeId;
	}
	
	public void setFdScopeId(String fdScopeId) {
		this.fdScopeId = fdScopeId;
	}
	
	public String getFdScopeName() {
		return fdScopeName;
	}
	
	public void setFdScopeName(String fdScopeName) {
		this.fdScopeName = fdScopeName;
	}
	
	/**
	 * Restores the fields listed here, then runs the parent reset; fdIsUpTab and fdMainModelName
	 * are not included, so they keep whatever value the instance last held.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdDesignerHtml = null;
		fdMetadataXml = null;
		fdDisplayType = String.valueOf(2);
		fdFormFileName = null;
		fdSaveAsNewEdition = "false";
		fdIsChanged = "false";
		authEditorIds = null;
		authEditorNames = null;
		fdCategoryId = null;
		fdCategoryName = null;
		fdName = null;
		fdFormEvent = null;
		fdFormEntityName = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorName = null;
		docAlterTime = null;
		fdOrder = null;
		fdScopeId = null;
		fdFragmentSetIds = null;
		fdScopeName =null;
		fdMultiLangContent = null;
		fdCss = null;
		fdCssDesigner = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<SysFormFragmentSet> getModelClass() {
		return SysFormFragmentSet.class;
	}

	/**
	 * Built on the first call: the parent's mappings are copied and the category converter is
	 * added. Two threads may both see null and each build a map, but both maps hold the same
	 * entries, so whichever assignment lands last gives the same result.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Copying first keeps every mapping the parent defines; the put below then adds or
			// replaces only the fdCategoryId entry.
			map.putAll(super.getToModelPropertyMap());
			// Maps the form's fdCategoryId onto the model property docCategory, typed as
			// SysFormFragmentSetCategory; the index action filters on that same docCategory
			// property.
			map.put("fdCategoryId", new FormConvertor_IDToModel("docCategory", SysFormFragmentSetCategory.class));
			// Assigned only after the map is complete, so another thread reading the volatile
			// field never gets a half-filled map.
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	public boolean getFdIsUpTab() {
		return fdIsUpTab;
	}

	public void setFdIsUpTab(boolean fdIsUpTab) {
		this.fdIsUpTab = fdIsUpTab;
	}
	
	private String fdCss = null;
	
	public String getFdCss() {
		return fdCss;
	}

	public void setFdCss(String fdCss) {
		this.fdCss = fdCss;
	}
	
	private String fdCssDesigner = null;
	
	public String getFdCssDesigner() {
		return fdCssDesigner;
	}
	
	public void setFdCssDesigner(String fdCssDesigner) {
		this.fdCssDesigner = fdCssDesigner;
	}
	
	private String fdFragmentSetIds;
	
	public String getFdFragmentSetIds() {
		return fdFragmentSetIds;
	}

	public void setFdFragmentSetIds(String fdFragmentSetIds) {
		this.fdFragmentSetIds = fdFragmentSetIds;
	}
	
	private String fdMainModelName;
	
	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}
}
