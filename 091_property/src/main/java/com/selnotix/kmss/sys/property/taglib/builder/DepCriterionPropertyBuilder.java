/*
 * Handles only the exact type "ORG_TYPE_ORGORDEPT_ONLY", importing the "criterion.sys.dept"
 * template with title and key as attributes and no extra parameters.
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;

import net.sf.json.JSONObject;

public class DepCriterionPropertyBuilder extends ImportRefPropertyCriterionBuilder
		implements
			SysPropertyConstant {

	@Override
	protected String getRefId() {
		return "criterion.sys.dept";
	}

	@Override
	public boolean support(JSONObject options) {
		if (options == null || options.get("type") == null) {
			return Boolean.FALSE;
		}
		String _type = options.getString("type");
		// A combined value such as "ORG_TYPE_ORGORDEPT_ONLY|ORG_TYPE_POST" does not match.
		if ("ORG_TYPE_ORGORDEPT_ONLY".equals(_type)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
