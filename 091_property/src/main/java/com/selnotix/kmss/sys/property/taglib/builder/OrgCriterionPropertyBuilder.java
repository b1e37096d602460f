/*
 * Handles combined organisation-type criteria, where the type string is a "|"-separated list of
 * names. A bit mask built from the known names is passed to the "criterion.sys.property.org"
 * template as "type".
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class OrgCriterionPropertyBuilder extends ImportRefPropertyCriterionBuilder implements SysOrgConstant {

	/**
	 * These are the names that qualify a type string. The factory routes a single post or person
	 * type to other builders first.
	 */
	private static final List<String> orgTypes = new ArrayList<String>();

	/**
	 * Holds the bit value for each name; getParamMap ORs these values together.
	 */
	private static final Map<String, Integer> orgMaps = new HashMap<String, Integer>();

	static {
		orgTypes.add("ORG_TYPE_POST");
		orgTypes.add("ORG_TYPE_ORGORDEPT");
		orgTypes.add("ORG_TYPE_PERSON");
		orgTypes.add("ORG_TYPE_DEPT");
		orgTypes.add("ORG_TYPE_ORG");

		orgMaps.put("ORG_TYPE_POST", 4);
		orgMaps.put("ORG_TYPE_ORGORDEPT", 3);
		orgMaps.put("ORG_TYPE_PERSON", 8);
		orgMaps.put("ORG_TYPE_DEPT", 2);
		orgMaps.put("ORG_TYPE_ORG", 1);
	}

	@Override
	protected String getRefId() {
		return "criterion.sys.property.org";
	}

	@Override
	public boolean support(JSONObject options) {
		if (options == null) {
			return Boolean.FALSE;
		}
		if (options.get("type") == null) {
			return Boolean.FALSE;
		}
		String _type = options.getString("type");

		String[] type = this.str2Array(_type);

		List<String> _orgTypes = ArrayUtil.convertArrayToList(type);

		if (ArrayUtil.isListIntersect(orgTypes, _orgTypes)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	private String[] str2Array(String _type) {
		// The bar is escaped because split takes a regular expression, where a bare "|" would
		// split between every character.
		return _type.split("\\|");
	}

	@Override
	protected Map<String, Object> getParamMap(JSONObject options) {
		Map<String, Object> params = new HashMap<String, Object>();
		String _type = options.getString("type");

		String[] type = this.str2Array(_type);
		// Unknown names are skipped. For example, "ORG_TYPE_DEPT|ORG_TYPE_PERSON" gives 2|8 = 10,
		// and a string with no known name gives 0.
		Integer __type = 0;
		for (String typeName : type) {
			Integer bits = orgMaps.get(typeName);
			if (bits != null) {
				__type = __type|bits;
			}
		}
		params.put("type", __type);
		return params;
	}

}
