/*
 * Form bean for a fragment-set history entry, bound to SysFormFragmentSetHistory rather than to
 * the fragment set itself. It mirrors much of SysFormFragmentSetForm, with string fields and
 * getter/setter pairs. It also holds the parent SysFormFragmentSet as an object and the alter time
 * as a Date. reset nulls most fields, and getToModelPropertyMap adds converters for two id fields:
 * the fragment-set id and the category id. Its static conversion map is separate from the one in
 * SysFormFragmentSetForm.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetCategory;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class SysFormFragmentSetHistoryForm extends BaseCoreInnerForm {
	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Held as a model object, while fdFragmentSetId is the id string that the property map
	 * converts into the model's sysFormFragmentSet property.
	 */
	private SysFormFragmentSet sysFormFragmentSet;

	public SysFormFragmentSet getSysFormFragmentSet() {
		return sysFormFragmentSet;
	}

	public void setSysFormFragmentSet(SysFormFragmentSet sysFormFragmentSet) {
		this.sysFormFragmentSet = sysFormFragmentSet;
	}

	protected String fdOrder;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	private String fdMultiLangContent;

	public String getFdMultiLangContent() {
		return fdMultiLangContent;
	}

	public void setFdMultiLangContent(String fdMultiLangContent) {
		this.fdMultiLangContent = fdMultiLangContent;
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
	 * Starts as "2" on a new instance, but reset sets it to null rather than back to "2", so after
	 * a reset it stays null unless bound again.
	 */
	private String fdDisplayType = String
			.valueOf(2);
	private String fdFormFileName;
	/**
	 * A Date here, whereas SysFormFragmentSetForm keeps its time fields as strings.
	 */
	private Date fdAlterTime;
	private String fdTemplateEdition;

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

	public Date getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(Date fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	public String getFdTemplateEdition() {
		return fdTemplateEdition;
	}

	public void setFdTemplateEdition(String fdTemplateEdition) {
		this.fdTemplateEdition = fdTemplateEdition;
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

	private String fdFragmentSetId;

	public String getFdFragmentSetId() {
		return fdFragmentSetId;
	}

	public void setFdFragmentSetId(String fdFragmentSetId) {
		this.fdFragmentSetId = fdFragmentSetId;
	}

	private String fdAlterorId;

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

	protected String authEditorIds = null;

	public String getAuthEditorIds() {
		return authEditorIds;
	}

	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	protected String authEditorNames = null;

	public String getAuthEditorNames() {
		return authEditorNames;
	}

	protected String fdCategoryId = null;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	protected String fdCategoryName = null;

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	protected String fdScopeId;
	protected String fdScopeName;

	/**
	 * Static to this class, so it is distinct from SysFormFragmentSetForm's map; volatile makes a
	 * fully built map visible to other threads once assigned.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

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
	 * Nulls the fields listed, then runs the parent reset; fdName, sysFormFragmentSet and
	 * fdMainModelName are left as they were.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdMultiLangContent = null;
		fdDesignerHtml = null;
		fdMetadataXml = null;
		fdDisplayType = null;
		fdFormFileName = null;
		fdAlterTime = null;
		fdAlterorId = null;
		fdAlterorName = null;
		authEditorIds = null;
		authEditorNames = null;
		fdTemplateEdition = null;
		fdCategoryId = null;
		fdCategoryName = null;
		fdCss = null;
		fdCssDesigner = null;
		fdFragmentSetId = null;
		fdOrder = null;
		fdScopeId = null;
		fdScopeName =null;
		fdFragmentSetIds = null;
		super.reset(mapping, request);
	}

	/**
	 * Returns the history model class, so conversion targets SysFormFragmentSetHistory, not
	 * SysFormFragmentSet.
	 */
	@Override
	public Class getModelClass() {
		return SysFormFragmentSetHistory.class;
	}

	/**
	 * Built lazily from the parent's mappings plus two id converters; concurrent first calls may
	 * each build one, but the maps hold the same entries.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// Turns fdFragmentSetId into the model's sysFormFragmentSet property, typed as
			// SysFormFragmentSet.
			map.put("fdFragmentSetId", 
					new FormConvertor_IDToModel("sysFormFragmentSet", SysFormFragmentSet.class));
			// Same category mapping as in SysFormFragmentSetForm: fdCategoryId becomes
			// docCategory.
			map.put("fdCategoryId", 
					new FormConvertor_IDToModel("docCategory", SysFormFragmentSetCategory.class));
			// Published only once complete, so readers of the volatile field never see a partly
			// filled map.
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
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
