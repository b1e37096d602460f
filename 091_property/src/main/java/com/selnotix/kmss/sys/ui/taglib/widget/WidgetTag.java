package com.selnotix.kmss.sys.ui.taglib.widget;

import com.selnotix.kmss.util.StringUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.DynamicAttributes;

import net.sf.json.JSONObject;

/**
 * A tag that writes a front-end LUI widget: a div of the widget type (getType) holding its JSON
 * config and the tag body. Attributes the tag does not declare go into the config; subclasses
 * add to it in postBuildConfigJson.
 */
public class WidgetTag extends BodyTagSupport implements DynamicAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * 组件类型，如 lui/criteria/criterion_input!TextInput
	 */
	protected String type;

	protected String style;

	/**
	 * 组件配置（未声明的标签属性）
	 */
	protected JSONObject config = new JSONObject();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	@Override
	public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {
		if (value != null) {
			config.put(localName, value);
		}
	}

	/**
	 * The widget's config: the undeclared attributes plus what postBuildConfigJson adds.
	 */
	protected JSONObject buildConfigJson() {
		JSONObject cfg = new JSONObject();
		cfg.putAll(config);
		postBuildConfigJson(cfg);
		return cfg;
	}

	protected void postBuildConfigJson(JSONObject config) {
	}

	protected void putConfigValue(JSONObject config, String key, String value) {
		if (StringUtil.isNotNull(value)) {
			config.put(key, value);
		}
	}

	@Override
	public int doStartTag() throws JspException {
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			JSONObject cfg = buildConfigJson();
			String body = bodyContent == null ? null : bodyContent.getString();
			pageContext.getOut().append(BuildUtils.buildLUIHtml(getId(), getType(), style,
					cfg.isEmpty() ? null : cfg, body));
		} catch (Exception e) {
			throw new JspException(e);
		} finally {
			release();
		}
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		type = null;
		style = null;
		config = new JSONObject();
		super.release();
	}
}
