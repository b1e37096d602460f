/*
 * Persistent model holding only a groups string. It converts to SysIassisterTgroupForm using the
 * base property map unchanged, which is cached in a static field.
 */
package com.selnotix.kmss.sys.iassister.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.iassister.forms.SysIassisterTgroupForm;

public class SysIassisterTgroup extends BaseCoreInnerModel {
	
	public SysIassisterTgroup() {
		super();
	}

	private static ModelToFormPropertyMap toFormMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The base map is fetched on the first call and reused by all instances afterwards. Unlike
		// the template model, this field is not volatile.
		if (toFormMap == null) {
			toFormMap = super.getToFormPropertyMap();
		}
		return toFormMap;
	}

	@Override
	public Class getFormClass() {
		return SysIassisterTgroupForm.class;
	}


	private String groups;

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	
}
