/*
 * Renders a tab container. It evaluates its body first so nested portlet and nav tags register
 * with it. It then writes a div with JSON parameters, the optional nav script template, an empty
 * nav div, and a content div holding each registered portlet rendered in order. The tab list is
 * rebuilt at the start of each doTag, so addTab works only while that body runs.
 */
package com.selnotix.kmss.kms.common.tags;

import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import net.sf.json.JSONObject;

/**
 * 选项卡组件
 */
public class KmsTabPortletTag extends SimpleTagSupport {

	// WIDGET 组件标识，唯一
	private String id;

	// 组件
	private KmsPortletNavTag nav;
	/**
	 * Filled by child portlet tags through addTab during body evaluation, in document order.
	 */
	private List<KmsPortletTag> tabs;

	// 选中tab序号
	private Integer selected;

	// css
	private String cssClass = "";
	private String cssStyle = "";

	// 目录模板，可自定义
	private String template = "portlet_nav_tmpl";

	// 扩展参数
	private String expand = "";

	/**
	 * selected goes through getSelected, so an unset value is serialized as 0.
	 */
	private String getParameters() {

		JSONObject json = new JSONObject();

		JSONObject kmsParam = new JSONObject();
		kmsParam.put("id", "tabPortlet_" + this.getId());
		kmsParam.put("template", this.getTemplate());
		kmsParam.put("selected", this.getSelected());

		json.put("kms", kmsParam);
		json.put("expand", this.getExpand());

		return json.toString();
	}

	public void doTag() throws JspException, IOException {
		tabs = new ArrayList<KmsPortletTag>();

		JspContext jspContext = getJspContext();
		JspWriter out = jspContext.getOut();

		JspFragment f = getJspBody();
		if (f != null) {
			// The body goes straight to the page writer, so any text between the child tags
			// appears before the container div; the child portlet and nav tags write nothing here.
			f.invoke(out);
		}

		out.print("<!-- tabporlet begin -->");
		out.print("<div portlet=\"tabportlet\" id=\"tabPortlet_" + this.getId()
				+ "\"");

		// The nav template name is resolved first, so this JSON holds the same "<id>_tmpl" name
		// that the nav script below is written under.
		if (getNav() != null && StringUtil.isNotNull(getNav().getBodyHtml().toString())) {
			this.template = this.getId() + "_tmpl";
		}
		out.write(" parameters='" + StringUtil.XMLEscape(getParameters()) + "'");

		if (StringUtil.isNotNull(this.getCssClass())) {
			out.write(" class=\"" + this.getCssClass() + "\"");
		}

		if (StringUtil.isNotNull(this.getCssStyle())) {
			out.write(" style=\"" + this.getCssStyle() + "\"");
		}
		out.write(">");

		if (getNav() != null) {
			String body = getNav().getBodyHtml().toString();
			if (StringUtil.isNotNull(body)) {
				out.write("<script type=\"text/html\" id=\"" + this.getTemplate()
						+ "\">" + body + "</script>");
			}
		}

		// Both inner containers share the tabPortlet_<id> prefix, e.g. id "t1" gives
		// "tabPortlet_t1_nav" and "tabPortlet_t1_content".
		out.print("<div id=\"tabPortlet_" + this.getId() + "_nav\">");
		out.print("</div>");// 导航

		out.print("<div id=\"tabPortlet_" + this.getId() + "_content\">");
		for (int i = 0; i < tabs.size(); i++) {
			KmsPortletTag portlet = tabs.get(i);
			// i becomes the portlet's 0-based index parameter, and passing this tag makes the
			// portlet use this id in its portlet attribute.
			portlet.render(out, portlet.getBodyHtml(), i, this);
		}
		out.print("</div>");// 内容
		out.print("</div>");
		out.print("<!-- tabporlet end -->");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public Integer getSelected() {
		// Lazily stores 0, so after one call the field is no longer null.
		if (selected == null) {
			selected = 0;
		}
		return selected;
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	/**
	 * Returns the count after adding, which is the new tab's 1-based position.
	 */
	public int addTab(KmsPortletTag kmsPortletTag) {
		this.tabs.add(kmsPortletTag);
		return this.tabs.size();
	}

	public KmsPortletNavTag getNav() {
		return nav;
	}

	public void setNav(KmsPortletNavTag nav) {
		this.nav = nav;
	}

	/**
	 * With no selection, index 0 counts as selected; otherwise the stored value is unboxed and
	 * compared.
	 */
	public boolean isSelected(int index) {
		if (this.selected == null && index == 0) {
			return true;
		}
		if (this.selected != null && this.selected == index) {
			return true;
		}
		return false;
	}
}
