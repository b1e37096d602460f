/*
 * Selects and builds the category-property criterion only when the type is "cateprop" and
 * modelName is exactly the SysCategoryProperty class name. It imports the "criterion.sys.property"
 * template with title and key and no extra parameters.
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import net.sf.json.JSONObject;

public class CategoryPropertyPropertyCriterionBuilder extends ImportRefPropertyCriterionBuilder {

	@Override
	protected String getRefId() {
		return "criterion.sys.property";
	}

	@Override
	public boolean support(JSONObject options) {
		if (options == null) {
			return Boolean.FALSE;
		}
		if (options.get("type") == null) {
			return Boolean.FALSE;
		}
		if (!"cateprop".equals(options.getString("type"))) {
			return Boolean.FALSE;
		}
		if ("com.selnotix.kmss.sys.category.model.SysCategoryProperty"
				.equals(options.getString("modelName"))) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
