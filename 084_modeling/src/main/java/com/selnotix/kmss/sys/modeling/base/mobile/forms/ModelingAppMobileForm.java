/*
 * Form of an application's mobile home page, built on BaseAuthForm, with every value kept as text.
 * reset clears the fields before each bind. getToModelPropertyMap adds two id-to-model entries to
 * the inherited map: the application id becomes fdApplication and the creator id becomes
 * docCreator. The map is built on first call and kept in a static field that all instances share.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of an application's mobile home page.
 */
public class ModelingAppMobileForm extends BaseAuthForm {

	private static final long serialVersionUID = 1L;

	private String docSubject;

	/**
	 * The page's design config, held as one text value.
	 */
	private String fdDesignCfg;

	/**
	 * fdIndex and fdOrder are text here like every other field.
	 */
	private String fdIndex;

	private String fdOrder;

	private String fdApplicationId;

	/**
	 * Only shown; the map below maps the application id, not this name.
	 */
	private String fdApplicationName;

	private String docCreatorId;

	private String docCreatorName;

	/**
	 * The map below adds no entry for this field.
	 */
	private String docCreateTime;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdDesignCfg() {
		return fdDesignCfg;
	}

	public void setFdDesignCfg(String fdDesignCfg) {
		this.fdDesignCfg = fdDesignCfg;
	}

	public String getFdIndex() {
		return fdIndex;
	}

	public void setFdIndex(String fdIndex) {
		this.fdIndex = fdIndex;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdApplicationId() {
		return fdApplicationId;
	}

	public void setFdApplicationId(String fdApplicationId) {
		this.fdApplicationId = fdApplicationId;
	}

	public String getFdApplicationName() {
		return fdApplicationName;
	}

	public void setFdApplicationName(String fdApplicationName) {
		this.fdApplicationName = fdApplicationName;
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

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		fdDesignCfg = null;
		fdIndex = null;
		fdOrder = null;
		fdApplicationId = null;
		fdApplicationName = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		// Runs last so BaseAuthForm's own fields are reset after these.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingAppMobile.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only when the cache is still null; later calls reuse it.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Inherited entries are copied first, so the two puts below replace any inherited
			// entry with the same key.
			map.putAll(super.getToModelPropertyMap());
			// Example: fdApplicationId x1 sets fdApplication to the ModelingApplication whose id
			// is x1.
			map.put("fdApplicationId", new FormConvertor_IDToModel("fdApplication", ModelingApplication.class));
			// The creator id from the form is resolved to a SysOrgPerson and set as docCreator, so
			// a posted docCreatorId sets who is recorded as the creator.
			map.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
