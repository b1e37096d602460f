/*
 * Renders a numeric-input criterion for fields of type "range" directly as HTML, without including
 * a template.
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import com.selnotix.kmss.sys.ui.taglib.widget.BuildUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

/**
 * 范围查询项构造器
 * 
 *
 */
public class RangeCriterionPropertyBuilder extends AbstractCriterionPropertyBuilder implements CriterionPropertyBuilder {

	/**
	 * Only "range" is accepted here; "_range" goes to the enum builder.
	 */
	private static final List<String> rangeType = new ArrayList<String>();

	static {
		rangeType.add("range");
	}

	@Override
	public boolean support(JSONObject options) {
		if (options == null) {
			return Boolean.FALSE;
		}
		if (options.get("type") == null) {
			return Boolean.FALSE;
		}
		return rangeType.contains(options.getString("type"));
	}

	@Override
	public String build(JSONObject options, PageContext pageContext,
			Map<String, Object> attrs) {
		String selectHtml = this.buildSelectHtml(options);
		// attrs is only read, never modified: its expand and multi values become the expand and
		// canMulti settings. pageContext is unused.
		JSONObject cfg = new JSONObject();
		cfg.put("title", options.getString("title"));
		cfg.put("key", options.getString("key"));
		cfg.put("expand", attrs.get("expand"));
		cfg.put("canMulti", attrs.get("multi"));
		return this.buildCriterion(cfg, selectHtml);
	}

	protected String buildSelectHtml(JSONObject options){
		String title = options.getString("title");
		JSONObject config = new JSONObject();
		// The field title doubles as the input's placeholder, and the NumberInput component gets
		// no body content.
		config.put("placeholder", title);
		return BuildUtils.buildLUIHtml(null, "lui/criteria/criterion_input!NumberInput", null, config, null);
	}

}
