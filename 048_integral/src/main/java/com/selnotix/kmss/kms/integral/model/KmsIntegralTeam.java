/*
 * A team model with a name and a list of member organisation elements. getToFormPropertyMap tells
 * the Model-to-Form conversion to copy the base mappings and to turn the member list into the
 * form's fdPersonIds and fdPersonNames, taken from each element's fdId and fdName.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralTeamForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

public class KmsIntegralTeam extends BaseModel {

	private static final long serialVersionUID = 7181758400015202420L;
	
	//团队名称
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	public Class<KmsIntegralTeamForm> getFormClass() {
		return KmsIntegralTeamForm.class;
	}
	
	
	//团队成员
	protected List<SysOrgElement>      allPersons      = new ArrayList<SysOrgElement>();

	public List<SysOrgElement> getAllPersons() {
		return allPersons;
	}

	public void setAllPersons(List<SysOrgElement> allPersons) {
		this.allPersons = allPersons;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is static, so it is built on the first call and then reused by every instance of
		// this class.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The base entries are copied first, so the allPersons entry put afterwards replaces
			// any base entry with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			
			toFormPropertyMap.put("allPersons", new ModelConvertor_ModelListToString("fdPersonIds:fdPersonNames", "fdId:fdName"));// 人员
			
			
		}
		return toFormPropertyMap;
	}
	
	private static ModelToFormPropertyMap toFormPropertyMap;
}
