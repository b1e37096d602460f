/*
 * Writes an empty div plus an inline script that fills it by rendering a named client-side
 * template with KmsTmpl. The data comes from a page variable, from inline JSON, or from JSON
 * fetched from a URL. A non-empty body becomes the template itself, emitted as a script under a
 * fixed name; otherwise the template attribute must be set.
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

/**
 * 模板
 */
public class KmsTmplTag extends SimpleTagSupport {

	// 组件标识
	private String id = "";

	// 模板id
	private String template = "";
	// json
	private String dataJson = "";
	// url
	private String dataUrl = "";

	// css
	private String cssClass = "";
	private String cssStyle = "";

	private String dataVar = "";

	private StringWriter sw = new StringWriter();

	public StringWriter getBodyHtml() {
		return sw;
	}

	public void doTag() throws JspException, IOException {
		JspContext jspContext = getJspContext();
		JspWriter out = jspContext.getOut();
		JspFragment f = getJspBody();
		if (f != null) {
			f.invoke(sw);
		}

		render(out, sw);

	}

	public void render(Writer out, StringWriter bodyHtml) throws JspException,
			IOException {

		String body = bodyHtml.toString();

		if (StringUtil.isNotNull(body)) {
			// The body takes precedence over the template attribute, which is overwritten.
			this.template = "header_templ";
			out.write("<script type=\"text/template\" id=\"" + this.getTemplate()
					+ "\">" + body + "</script>");
		} else if(StringUtil.isNull(this.getTemplate())){
			// Raised only when there is neither a body nor a template attribute.
			throw new JspException("template属性设置错误.");
		}

		out.write("<div");
		if (StringUtil.isNotNull(this.getCssClass())) {
			out.write(" class=\"" + this.getCssClass() + "\"");
		}

		if (StringUtil.isNotNull(this.getCssStyle())) {
			out.write(" style=\"" + this.getCssStyle() + "\"");
		}
		// The element id is "tmpl_" plus the id attribute; with the default empty id it is just
		// "tmpl_".
		out.write(" id=\"" + "tmpl_" + this.getId() + "\"");

		out.write("></div>\r\n");

		out.write("<script type=\"text/javascript\">\r\n");

		// The three data sources are independent: each one that is set adds its own render call,
		// so when several are set the later ones overwrite the div, the URL one after its response
		// arrives.
		if (StringUtil.isNotNull(this.getDataVar())) {
			out.write("$('#" + "tmpl_" + this.getId() + "').html(KmsTmpl('"
					+ this.getTemplate() + "').render(" + this.getDataVar()
					+ "));\r\n");
		}

		if (StringUtil.isNotNull(this.getDataJson())) {

			// The JSON text is written verbatim as a script literal, e.g. id "a" gives "var
			// tmpl_a_json = ...;" followed by a render of that variable.
			out.write("var " + "tmpl_" + this.getId() + "_json = "
					+ this.getDataJson() + ";\r\n");

			out.write("$('#" + "tmpl_" + this.getId() + "').html(KmsTmpl('"
					+ this.getTemplate() + "').render(" + "tmpl_" + this.getId()
					+ "_json));\r\n");

		}

		if (StringUtil.isNotNull(this.getDataUrl())) {
			// jQuery's getJSON fetches asynchronously; the callback looks the div up again by id
			// before rendering.
			out.write("$.getJSON('" + this.getDataUrl()
					+ "', function(data){\r\n");
			out.write("var divx = $('#" + "tmpl_" + this.getId() + "');\r\n");
			out.write("divx.html(KmsTmpl('" + this.getTemplate()
					+ "').render(data));\r\n");
			out.write("});\r\n");
		}

		out.write("</script>\r\n");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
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

	public String getDataJson() {
		return dataJson;
	}

	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}

	public String getDataVar() {
		return dataVar;
	}

	public void setDataVar(String dataVar) {
		this.dataVar = dataVar;
	}

}
