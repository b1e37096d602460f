/*
 * Carries one foreign-module record between a web request and a SysRelationForeignModule model: a
 * key, a name, an order, a search-engine bean name, a search parameter and a growable list of
 * parameter sub-forms. The string fields are plain bean properties filled by request binding.
 * reset clears them and replaces the list before each binding, so a reused instance keeps no old
 * values. When the form is converted to its model, getToModelPropertyMap tells the converter how
 * to turn the sub-form list into the model's parameter collection.
 */
package com.selnotix.kmss.sys.relation.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.relation.model.SysRelationForeignModule;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysRelationForeignModuleForm extends ExtendForm {

	private static final long serialVersionUID = -9199961447564836484L;

	private String fdModuleKey=null;

	public String getFdModuleKey() {
		return fdModuleKey;
	}

	public void setFdModuleKey(String fdModuleKey) {
		this.fdModuleKey = fdModuleKey;
	}

	private String fdModuleName = null;
	private String fdOrder=null;
	
	

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	private String fdSearchEngineBean=null;
	private String fdSearchParameter=null;

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}
	public String getFdSearchEngineBean() {
		return fdSearchEngineBean;
	}

	public void setFdSearchEngineBean(String fdSearchEngineBean) {
		this.fdSearchEngineBean = fdSearchEngineBean;
	}

	public String getFdSearchParameter() {
		return fdSearchParameter;
	}

	public void setFdSearchParameter(String fdSearchParameter) {
		this.fdSearchParameter = fdSearchParameter;
	}

	/**
	 * The list is created with SysRelationForeignParamForm as its element class, and reset builds
	 * a fresh list with the same class, so no rows survive from an earlier request.
	 */
	private AutoArrayList sysRelationParamFormList = new AutoArrayList(SysRelationForeignParamForm.class);
	
	public AutoArrayList getSysRelationParamFormList() {
		return sysRelationParamFormList;
	}

	public void setSysRelationParamFormList(
			AutoArrayList sysRelationParamFormList) {
		this.sysRelationParamFormList = sysRelationParamFormList;
	}

	/**
	 * Static, so the map is built on the first call and then shared by every instance of this
	 * form.
	 */
	private static FormToModelPropertyMap formToModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (formToModelPropertyMap == null) {
			formToModelPropertyMap = new FormToModelPropertyMap();
			// The map built here holds only this one entry. It sends sysRelationParamFormList to
			// the model's fdRelationParams and passes sysRelationForeignModule as the second
			// argument, the same property name the param form maps its fdModuleId onto.
			formToModelPropertyMap.put("sysRelationParamFormList",
					new FormConvertor_FormListToModelList("fdRelationParams",
							"sysRelationForeignModule"));
		}
		return formToModelPropertyMap;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdModuleKey=null;
		this.fdModuleName=null;
		this.fdOrder=null;
		this.fdSearchEngineBean=null;
		// Unlike the other fields, fdSearchParameter is reset to an empty string, so a freshly
		// reset form reads "" here rather than null.
		this.fdSearchParameter="";
		this.sysRelationParamFormList=new AutoArrayList(SysRelationForeignParamForm.class);
		super.reset(mapping, request);
	}

	public Class<?> getModelClass() {
		return SysRelationForeignModule.class;
	}
}
