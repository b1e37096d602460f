package com.selnotix.kmss.sys.property.taglib.builder;

import java.util.Map;

import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

/**
 * Each support implementation returns false for null options, since the factory passes whatever it
 * receives to each in turn.
 */
public interface CriterionPropertyBuilder {

	/**
	 * 是否可构造该类型的查询条件
	 * 
	 * @param options
	 *            字段类型参数
	 */
	public boolean support(JSONObject options);

	/**
	 * 根据选项构造查询条件面板
	 * 
	 * @param options
	 *            字段选项
	 * @param pageContext
	 *            pageContext
	 * @param attrs
	 *            参数集合
	 */
	String build(JSONObject options, PageContext pageContext,
			Map<String, Object> attrs) throws Exception;

}
