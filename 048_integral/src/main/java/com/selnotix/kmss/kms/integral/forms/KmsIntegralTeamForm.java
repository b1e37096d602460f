/*
 * Carries a team's name and its members, as one id string and one name string, for a
 * KmsIntegralTeam. reset clears all three before the parent's reset. The shared conversion map
 * adds to the parent's entries a rule that turns fdPersonIds into the model's allPersons list.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeam;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralTeamForm extends ExtendForm {

	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public void reset(ActionMapping mapping, HttpServletRequest request) {

		fdName = null;
		fdPersonIds = null;
		fdPersonNames = null;

		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmsIntegralTeam.class;
	}

	/**
	 * Only fdPersonIds has an entry in the map below; fdPersonNames has none.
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

	/**
	 * Static, so one map built on the first call serves every instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the parent's entries, so those rules still apply alongside the
			// fdPersonIds one.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// SysOrgElement is the class given to the list convertor for the ids.
			toModelPropertyMap.put("fdPersonIds",
					new FormConvertor_IDsToModelList("allPersons",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
