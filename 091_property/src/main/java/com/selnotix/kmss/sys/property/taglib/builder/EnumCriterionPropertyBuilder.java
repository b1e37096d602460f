/*
 * Builds an inline selection criterion for enumerated fields. The field's option list becomes a
 * static data source, which is wrapped in a sub-selection component that can request sub-criteria.
 * That HTML is then passed, together with title, key, expand and multi settings, to
 * buildCriterion. The HTML is rendered directly rather than by including a template.
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.ui.taglib.widget.BuildUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 枚举构造器
 * 
 *
 */
public class EnumCriterionPropertyBuilder extends AbstractCriterionPropertyBuilder implements CriterionPropertyBuilder {

	/**
	 * These are the type names this builder accepts; both "enum" and "_range" are rendered as
	 * option lists.
	 */
	private static final List<String> types = new ArrayList<String>();

	static {
		types.add("enum");
		types.add("_range");
	}

	/**
	 * This is the dictionary-side check: a property qualifies when it has an enum type, whatever
	 * its type name.
	 */
	public static boolean support(SysDictCommonProperty property) {
		return StringUtil.isNotNull(property.getEnumType());
	}

	/**
	 * Copies only text, value and hasChild from each entry of the "option" array, keeping their
	 * order; null options give an empty array.
	 */
	protected JSONArray buildDatas(JSONObject options) throws Exception {
		JSONArray datas = new JSONArray();
		if (options == null) {
			return datas;
		}
		JSONArray option = options.getJSONArray("option");
		Iterator<JSONObject> it = option.iterator();
		while (it.hasNext()) {
			JSONObject item = it.next();
			JSONObject obj = new JSONObject();
			obj.put("text", item.getString("text"));
			obj.put("value", item.getString("value"));
			if (item.containsKey("hasChild")) {
				obj.put("hasChild", item.getString("hasChild"));
			} else {
				// A missing hasChild is written as null rather than left out.
				obj.put("hasChild", null);
			}
			datas.add(obj);
		}
		return datas;
	}

	@Override
	public String build(JSONObject options, PageContext pageContext,
			Map<String, Object> attrs) throws Exception {
		String selectHtml = this.buildSelectHtml(options);
		JSONObject cfg = new JSONObject();
		cfg.put("title", options.getString("title"));
		cfg.put("key", options.getString("key"));
		cfg.put("expand", attrs.get("expand"));
		cfg.put("canMulti", attrs.get("multi"));
		return this.buildCriterion(cfg, selectHtml);
	}

	protected String buildSelectHtml(JSONObject options) throws Exception {
		JSONArray datas = buildDatas(options);
		String html = BuildUtils.buildLUIHtml(null,
				"lui/data/source!Static", null, null,
				BuildUtils.buildCodeHtml(null, datas.toString()));
		JSONObject cfg = new JSONObject();
		// The sub-selection component fetches child criteria from this action. When templateId is
		// present, it is sent along as subParams.
		cfg.put("subUrl", "/sys/property/sys_property_criteria/sysPropertyCriteria.do?method=subCriteria");
		if (options.containsKey("templateId")) {
			JSONObject subParam = new JSONObject();
			subParam.put("templateId",options.getString("templateId"));
			cfg.put("subParams", subParam);
		}
		return BuildUtils.buildLUIHtml(null,
				"sys/property/criteria/criterion_sub!SubSelectedValues", null, cfg,
				html);
	}

	@Override
	public boolean support(JSONObject options) {
		if (options == null) {
			return Boolean.FALSE;
		}
		if (options.get("type") == null) {
			return Boolean.FALSE;
		}
		return types.contains(options.getString("type"));
	}

}
