/*
 * Renders one portlet as a div whose parameters attribute carries its settings as escaped JSON,
 * optionally preceded by a script template holding its body. doTag evaluates the body into a
 * buffer. It then either renders at once or, inside a tab portlet tag, registers itself so the
 * parent calls render later with its tab index. render resolves the template name before building
 * the JSON, so the JSON reflects the final choice.
 */
package com.selnotix.kmss.kms.common.tags;

import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import net.sf.json.JSONObject;

/**
 * Tag组件
 */
public class KmsPortletTag extends SimpleTagSupport {

	// 组件标识
	private String id;

	// 组件名称：标签
	private String title;

	// 组件渲染器
	private String renderer = "KMS_PORTLET";

	// 模板id
	private String template = "";
	// BODY/URL/BEAN/IFRAME
	private String dataType = "BODY";
	// URL
	private String dataUrl;
	// BEAN
	private String dataBean;
	private String beanParm;

	// IFRAME
	private String dataFrame;
	private String frameParm;

	// css
	private String cssClass = "";
	private String cssStyle = "";

	// 扩展参数
	private String expand = "";

	// 加载成功，回调函数
	private String callBack = "";

	/**
	 * Buffer holding the evaluated body; the parent tab tag reads it through getBodyHtml when it
	 * calls render.
	 */
	private StringWriter sw = new StringWriter();

	public StringWriter getBodyHtml() {
		return sw;
	}

	/**
	 * Builds {"kms": {...}, "expand": ...} with the id prefixed by "portlet_"; index is added only
	 * when i is non-null, as when the parent tab passes the portlet's 0-based position.
	 */
	private String getParameters(Integer i) {

		JSONObject json = new JSONObject();

		JSONObject kmsParam = new JSONObject();
		kmsParam.put("id", "portlet_" + this.getId());
		kmsParam.put("title", this.getTitle());
		kmsParam.put("renderer", this.getRenderer());
		kmsParam.put("template", this.getTemplate());
		kmsParam.put("dataType", this.getDataType());
		kmsParam.put("dataUrl", this.getDataUrl());
		kmsParam.put("dataBean", this.getDataBean());
		kmsParam.put("beanParm", this.getBeanParm());
		kmsParam.put("dataFrame", this.getDataFrame());
		kmsParam.put("callBack", this.getCallBack());
		if (i != null) {
			kmsParam.put("index", i);
		}

		json.put("kms", kmsParam);
		json.put("expand", this.getExpand());

		return json.toString();
	}

	private KmsTabPortletTag getTabParent() {
		return (KmsTabPortletTag) findAncestorWithClass(this,
				KmsTabPortletTag.class);
	}

	public void doTag() throws JspException, IOException {

		JspContext jspContext = getJspContext();
		JspWriter out = jspContext.getOut();

		JspFragment f = getJspBody();
		if (f != null) {
			f.invoke(sw);
		}

		KmsTabPortletTag tabs = getTabParent();
		if (tabs == null) {
			// Standalone use writes straight to the page; inside a tab nothing is written here,
			// because the parent renders all tabs after its own body finishes.
			render(out, sw, null, null);
		} else {
			tabs.addTab(this);
		}

	}

	public void render(Writer out, StringWriter bodyHtml, Integer i,
			KmsTabPortletTag tabs) throws JspException, IOException {
		String body = bodyHtml.toString();

		if (StringUtil.isNotNull(body)) {
			// A non-empty body overrides any template attribute, e.g. id "news" gives
			// "portlet_news_templ"; the field keeps this value if render runs again.
			this.template = "portlet_" + this.getId() + "_templ";
		}

		// For url and bean data the body is emitted only as a script template under the name just
		// chosen; dataType must be non-null here.
		if ((this.getDataType().equalsIgnoreCase("bean") || this.getDataType()
				.equalsIgnoreCase("url"))) {
			if (StringUtil.isNotNull(body)) {
				out.write("<script type=\"text/template\" id=\""
						+ this.getTemplate() + "\">" + body + "</script>");
			}
		}

		out.write("<div");

		out.write(" id=\"portlet_" + this.getId() + "\"");

		if (tabs == null) {

			out.write(" portlet=\"portlet\"");

			// Fallback template names differ: "portlet_tmpl" when standalone, "portlet_item_tmpl"
			// inside a tab, whose div is tagged with the parent's id.
			if (StringUtil.isNull(this.getTemplate())) {
				this.template = "portlet_tmpl";
			}

		} else {
			out.write(" portlet=\"tabPortlet_" + tabs.getId() + "\"");

			if (StringUtil.isNull(this.getTemplate())) {
				this.template = "portlet_item_tmpl";
			}
		}
		// The JSON is XML-escaped before being placed in the single-quoted attribute.
		out.write(" parameters='" + StringUtil.XMLEscape(getParameters(i)) + "'");

		if (StringUtil.isNotNull(this.getCssClass())) {
			out.write(" class=\"" + this.getCssClass() + "\"");
		}

		if (StringUtil.isNotNull(this.getCssStyle())) {
			out.write(" style=\"" + this.getCssStyle() + "\"");
		}

		out.write(">");

		// Only the body and iframe types put content inside the div; url, bean and any other type
		// leave it empty.
		if (this.getDataType().equalsIgnoreCase("body")) {
			out.write(body);

		} else if (this.getDataType().equalsIgnoreCase("iframe")) {
			out.write("<iframe frameborder=\"0\" src='" + this.getDataFrame()
					+ "'");
			// frameParm replaces the default iframe attributes entirely rather than adding to
			// them.
			if (StringUtil.isNotNull(this.getFrameParm())) {
				out.write(" " + this.getFrameParm());
			} else {
				out.write(" frameborder='0' width='100%' height='100%' scrolling='no'");
			}
			out.write(">");
			out.write("</iframe>");

		}

		out.write("</div>");

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRenderer() {
		return renderer;
	}

	public void setRenderer(String renderer) {
		this.renderer = renderer;
	}

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getDataBean() {
		return dataBean;
	}

	public void setDataBean(String dataBean) {
		this.dataBean = dataBean;
	}

	public String getBeanParm() {
		return beanParm;
	}

	public void setBeanParm(String beanParm) {
		this.beanParm = beanParm;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public String getCssStyle() {
		return cssStyle;
	}

	public void setCssStyle(String cssStyle) {
		this.cssStyle = cssStyle;
	}

	public String getDataFrame() {
		return dataFrame;
	}

	public void setDataFrame(String dataFrame) {
		this.dataFrame = dataFrame;
	}

	public String getFrameParm() {
		return frameParm;
	}

	public void setFrameParm(String frameParm) {
		this.frameParm = frameParm;
	}

	public String getCallBack() {
		return callBack;
	}

	public void setCallBack(String callBack) {
		this.callBack = callBack;
	}

}
