/*
 * Base class for builders that render a criterion by including a template page. build puts title
 * and key into the caller's attribute map and asks the subclass for a parameter map. It exposes
 * both maps to the included page as "criterionAttrs" and "varParams", then returns the page's
 * output as a string. Subclasses supply the template id and may override getParamMap.
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.ui.taglib.template.TargetUrlContentAcquirer;
import com.selnotix.kmss.sys.ui.taglib.template.TemplateContext;
import com.selnotix.kmss.sys.ui.taglib.widget.ref.AttributeUtil;
import com.selnotix.kmss.util.ClassUtils;

import java.util.Map;

import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

public abstract class ImportRefPropertyCriterionBuilder extends AbstractCriterionPropertyBuilder implements SysPropertyConstant {

	/**
	 * Any failure to load the named class is rethrown unchecked, so it escapes from support checks
	 * that call this method.
	 */
	protected Class<?> getTypeClass(String type) {
		try {
			return ClassUtils.forName(type);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 构造查询项集合
	 * 
	 * @param options
	 *            配置参数
	 * @param attrs
	 *            参数集合
	 */
	protected Map<String, Object> getConfigMap(JSONObject options, Map<String, Object> attrs) {
		// Writes into and returns the same map it is given, so the caller's attrs also gain title
		// and key.
		attrs.put("title", options.getString("title"));
		attrs.put("key", options.getString("key"));
		return attrs;
	}

	/**
	 * 构造查询项变量集合
	 * 
	 * @param options
	 *            配置参数
	 */
	protected Map<String, Object> getParamMap(JSONObject options) {
		// With this default, the included page receives null as varParams.
		return null;
	}

	/**
	 * 获取查询项模板名
	 */
	protected abstract String getRefId();

	@Override
	public String build(JSONObject options, PageContext pageContext,
			Map<String, Object> attrs) throws Exception {
		Map<String, Object> newAttrs = getConfigMap(options, attrs);
		Map<String, Object> params = getParamMap(options);
		return importRef(getRefId(), newAttrs, params, pageContext);
	}

	protected String importRef(String ref, Map<String, Object> attrs, Map<String, Object> params,
			PageContext pageContext) throws Exception {
		TemplateContext ctx = new TemplateContext();
		ctx.bind(pageContext);
		AttributeUtil.set(pageContext, "criterionAttrs", attrs);
		AttributeUtil.set(pageContext, "varParams", params);
		// The finally block releases the context and both attributes even if acquiring the content
		// throws, so they do not linger on the page.
		try {
			ctx.asInclude();
			String url = getUrl(ref, pageContext);
			return new TargetUrlContentAcquirer(url, pageContext).acquireString();
		} finally {
			ctx.release(pageContext);
			AttributeUtil.release(pageContext, "criterionAttrs");
			AttributeUtil.release(pageContext, "varParams");
		}
	}
}
