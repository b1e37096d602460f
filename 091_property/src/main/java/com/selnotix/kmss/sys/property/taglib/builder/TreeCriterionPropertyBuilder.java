/*
 * Handles fields of type "tree" by importing the "criterion.sys.property.tree" template. Title and
 * key are passed as attributes, and the field's modelName is passed as "treeId".
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 树构造器
 * 
 *
 */
public class TreeCriterionPropertyBuilder extends ImportRefPropertyCriterionBuilder {

	private static final List<String> treeTypes = new ArrayList<String>();

	static {
		treeTypes.add("tree");
	}

	@Override
	public boolean support(JSONObject options) {
		if (options == null) {
			return Boolean.FALSE;
		}
		if (options.get("type") == null) {
			return Boolean.FALSE;
		}
		return treeTypes.contains(options.getString("type"));
	}

	@Override
	protected String getRefId() {
		return "criterion.sys.property.tree";
	}

	@Override
	protected Map<String, Object> getParamMap(JSONObject options) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The template reads the option's modelName under the name treeId.
		params.put("treeId", options.getString("modelName"));
		return params;
	}

}
