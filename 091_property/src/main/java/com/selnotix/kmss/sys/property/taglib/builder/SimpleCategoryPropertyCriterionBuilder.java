/*
 * Handles simple-category criteria when the type is "simpcate" and modelName names a class
 * implementing ISysSimpleCategoryModel. It imports the "criterion.sys.simpleCategory" template and
 * passes modelName through as a parameter.
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 简单分类构造器
 * 
 *
 */
public class SimpleCategoryPropertyCriterionBuilder extends ImportRefPropertyCriterionBuilder {

	@Override
	protected String getRefId() {
		return "criterion.sys.simpleCategory";
	}

	@Override
	protected Map<String, Object> getParamMap(JSONObject options) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("modelName", options.getString("modelName"));
		return params;
	}

	@Override
	public boolean support(JSONObject options) {
		if (options == null) {
			return Boolean.FALSE;
		}
		if (options.get("type") == null) {
			return Boolean.FALSE;
		}
		if (!"simpcate".equals(options.getString("type"))) {
			return Boolean.FALSE;
		}
		// This line is reached only for "simpcate". A modelName that cannot be loaded throws here,
		// which ends the factory's search instead of returning false.
		Class<?> clz = getTypeClass(options.getString("modelName"));
		if (ISysSimpleCategoryModel.class.isAssignableFrom(clz)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
