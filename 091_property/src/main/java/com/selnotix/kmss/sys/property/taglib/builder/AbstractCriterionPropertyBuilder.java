/*
 * Shared helpers for criterion builders: wraps select HTML in a Criterion LUI component and maps a
 * template reference to a JSP path under the criteria directory.
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import com.selnotix.kmss.sys.ui.taglib.widget.BuildUtils;

import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

/**
 * 查询条件构造器的公共部分
 */
public abstract class AbstractCriterionPropertyBuilder implements CriterionPropertyBuilder {

	/**
	 * 条件目录下的查询项模板
	 */
	private static final String TEMPLATE_PATH = "/sys/property/criteria/";

	/**
	 * 把选择框包装成一个查询条件(标题、key、是否展开、是否多选见 cfg)
	 */
	protected String buildCriterion(JSONObject cfg, String selectHtml) {
		// Passes no id or style; cfg is written through its toString into the component's config
		// script, and selectHtml becomes the inner content.
		return BuildUtils.buildLUIHtml(null, "lui/criteria/criterion!Criterion",
				null, cfg, selectHtml);
	}

	/**
	 * 查询项模板的地址, 如 criterion.sys.calendar 对应 /sys/property/criteria/criterion.sys.calendar.jsp
	 */
	protected String getUrl(String ref, PageContext pageContext) {
		return TEMPLATE_PATH + ref + ".jsp";
	}
}
