/*
 * Edits a points role, bound to KmsIntegralPersonRole: a name, a balance and the people the role
 * applies to. The people arrive as one id string and one name string. The conversion map turns the
 * id string into a list of SysOrgElement objects stored under allPersons.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonRole;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralPersonRoleForm extends ExtendForm {

	
	protected String fdName = null;

	public String getFdName() {
		return this.fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * The balance is kept as text; no numeric check is made here.
	 */
	protected String fdBalance = null;

	public String getFdBalance() {
		return this.fdBalance;
	}

	public void setFdBalance(String fdBalance) {
		this.fdBalance = fdBalance;
	}

	/**
	 * Ids and display names of the role's people, each held as a single string; only the ids get a
	 * converter.
	 */
	protected String fdPersonIds = null;
	protected String fdPersonNames = null;
	
	public String getFdPersonIds() {
		return fdPersonIds;
	}

	public void setFdPersonIds(String fdPersonIds) {
		this.fdPersonIds = fdPersonIds;
	}

	public String getFdPersonNames() {
		return fdPersonNames;
	}

	public void setFdPersonNames(String fdPersonNames) {
		this.fdPersonNames = fdPersonNames;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		fdName = null;
		fdBalance = null;
		fdPersonIds = null;
		fdPersonNames = null;

		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralPersonRole.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// On the first call, copies the parent's entries and adds the fdPersonIds converter; later
		// calls reuse the cached static map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdPersonIds",
					new FormConvertor_IDsToModelList("allPersons",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
	}

}
