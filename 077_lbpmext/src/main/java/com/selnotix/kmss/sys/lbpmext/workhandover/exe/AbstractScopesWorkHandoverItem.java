/*
 * Shared base for scope-limited handover items. It holds the access manager and a parameter map
 * that starts with the from and to persons under the keys fromPersonnel and toPersonnel.
 * Subclasses add their scope lists to that map and use newvalues to build a parameter map for each
 * query.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashMap;
import java.util.Map;

/**
 * 基类
 *
 */
public abstract class AbstractScopesWorkHandoverItem implements ScopesWorkHandoverItem {

	protected AccessManager accessManager;

	protected Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * 构建条目
	 * 
	 * @param accessManager
	 * @param fromPerson
	 * @param toPerson
	 */
	public AbstractScopesWorkHandoverItem(AccessManager accessManager, SysOrgElement fromPerson,
			SysOrgElement toPerson) {
		this.accessManager = accessManager;
		this.values.put("fromPersonnel", fromPerson);
		this.values.put("toPersonnel", toPerson);
	}

	/**
	 * Returns a new map with only the listed keys plus both persons, so a query receives just the
	 * parameters it names. A listed key that was never put in values maps to null.
	 */
	protected Map<String, Object> newvalues(String... keys) {
		Map<String, Object> newValues = new HashMap<String, Object>();
		for (String key : keys) {
			newValues.put(key, this.values.get(key));
		}
		newValues.put("fromPersonnel", this.values.get("fromPersonnel"));
		newValues.put("toPersonnel", this.values.get("toPersonnel"));
		return newValues;
	}

}
