/*
 * Web form for FsscLoanControl in which every value is a string, as submitted by or shown on a
 * page. Each reference is held as an id field plus a name field: a single loan category, and
 * multi-valued fields for several categories and for organisation elements. reset clears every
 * field before the framework fills the form again. getToModelPropertyMap tells the form-to-model
 * copy how to turn the id strings into entity references and lists.
 */
package com.selnotix.kmss.fssc.loan.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanControl;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscLoanControl
 */
public class FsscLoanControlForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String docAlterTime;

	private String docAlterorId;

	private String docAlterorName;

	private String docCreateTime;

	private String docCreatorId;

	private String docCreatorName;

	private String fdLoanCategoryId;

	private String fdLoanCategoryName;

	/**
	 * One string holding several category ids; it is turned into the model's fdLoanCategorys list
	 * further down.
	 */
	private String fdLoanCategorysIds;

	private String fdLoanCategorysNames;

	/**
	 * Organisation element ids, resolved as SysOrgElement, so any element of that type can be
	 * chosen, not only persons.
	 */
	private String fdOrgsIds;

	private String fdOrgsNames;

	private String fdValidity;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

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

	public String getFdLoanCategoryId() {
		return fdLoanCategoryId;
	}

	public void setFdLoanCategoryId(String fdLoanCategoryId) {
		this.fdLoanCategoryId = fdLoanCategoryId;
	}

	public String getFdLoanCategoryName() {
		return fdLoanCategoryName;
	}

	public void setFdLoanCategoryName(String fdLoanCategoryName) {
		this.fdLoanCategoryName = fdLoanCategoryName;
	}

	public String getFdLoanCategorysIds() {
		return fdLoanCategorysIds;
	}

	public void setFdLoanCategorysIds(String fdLoanCategorysIds) {
		this.fdLoanCategorysIds = fdLoanCategorysIds;
	}

	public String getFdLoanCategorysNames() {
		return fdLoanCategorysNames;
	}

	public void setFdLoanCategorysNames(String fdLoanCategorysNames) {
		this.fdLoanCategorysNames = fdLoanCategorysNames;
	}

	public String getFdOrgsIds() {
		return fdOrgsIds;
	}

	public void setFdOrgsIds(String fdOrgsIds) {
		this.fdOrgsIds = fdOrgsIds;
	}

	public String getFdOrgsNames() {
		return fdOrgsNames;
	}

	public void setFdOrgsNames(String fdOrgsNames) {
		this.fdOrgsNames = fdOrgsNames;
	}

	public String getFdValidity() {
		return fdValidity;
	}

	public void setFdValidity(String fdValidity) {
		this.fdValidity = fdValidity;
	}

	/**
	 * Every field is nulled so that a field missing from the next request does not keep its
	 * previous value. The inherited fields are reset last, by super.reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docAlterTime = null;
		docAlterorId = null;
		docAlterorName = null;
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
		fdLoanCategoryId = null;
		fdLoanCategoryName = null;
		fdLoanCategorysIds = null;
		fdLoanCategorysNames = null;
		fdOrgsIds = null;
		fdOrgsNames = null;
		fdValidity = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscLoanControl> getModelClass() {
		return FsscLoanControl.class;
	}

	/**
	 * Static, so the map is built on the first call and then shared by all instances of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited entries are copied first; the entries below then add to them or
			// override them for these fields.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The two time strings are added through addNoConvertProperty, unlike the id fields
			// below, which get convertors.
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// The id string in docAlterorId is resolved to the SysOrgPerson with that id and
			// stored in the model's docAlteror field. No entry is added for any of the name
			// fields.
			toModelPropertyMap.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgPerson.class));
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("fdLoanCategoryId", new FormConvertor_IDToModel("fdLoanCategory", FsscLoanCategory.class));
			// The string of several ids becomes a list of FsscLoanCategory entities in the model's
			// fdLoanCategorys field.
			toModelPropertyMap.put("fdLoanCategorysIds", new FormConvertor_IDsToModelList("fdLoanCategorys", FsscLoanCategory.class));
			toModelPropertyMap.put("fdOrgsIds", new FormConvertor_IDsToModelList("fdOrgs", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
