/*
 * Handles the person criterion for the exact types "ORG_TYPE_PERSON_ONLY" and "ORG_TYPE_PERSON".
 * It imports the "criterion.sys.person" template with title and key and no extra parameters.
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;

import net.sf.json.JSONObject;

public class PersonCriterionPropertyBuilder extends ImportRefPropertyCriterionBuilder
		implements SysPropertyConstant {

	@Override
	protected String getRefId() {
		return "criterion.sys.person";
	}

	@Override
	public boolean support(JSONObject options) {
		if (options == null || options.get("type") == null) {
			return Boolean.FALSE;
		}
		String _type = options.getString("type");
		if ("ORG_TYPE_PERSON_ONLY".equals(_type)) {
			return Boolean.TRUE;
		} else if ("ORG_TYPE_PERSON".equals(_type)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
