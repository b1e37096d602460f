/*
 * Handles the exact type "ORG_TYPE_POST" by importing the "criterion.sys.postperson" template with
 * title and key. The factory checks this builder before the Org builder, so a lone post type is
 * handled here while combined types go to the Org builder.
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;

import net.sf.json.JSONObject;

public class PostCriterionPropertyBuilder extends ImportRefPropertyCriterionBuilder
		implements SysPropertyConstant {

	@Override
	public boolean support(JSONObject options) {
		if (options == null || options.get("type") == null) {
			return Boolean.FALSE;
		}
		String _type = options.getString("type");
		if ("ORG_TYPE_POST".equals(_type)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	@Override
	protected String getRefId() {
		return "criterion.sys.postperson";
	}
}
