/*
 * Writes a prompt tooltip widget into the page output. The widget has a script that loads the
 * prompt script and stylesheet, then an inline icon element named by id. After the icon comes a
 * hidden dropdown div named id + "_content" that holds content.
 */
package com.selnotix.kmss.fssc.common.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 提示标签
 */
public class FsscCommonTipsTag extends TagSupport {

	private static final long serialVersionUID = 6697447148000636782L;
	/**
	 * id
	 */
	private String id;

	/**
	 * 内容
	 */
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int doStartTag() throws JspException {
		try {
			StringBuilder htmlStr = new StringBuilder();
			htmlStr
					.append("<script>Com_IncludeFile('prompt_script.js','../sys/xform/designer/prompt/');Com_IncludeFile('prompt.css','../sys/xform/designer/prompt/');</script>");
			htmlStr
					.append("<div id=\""
							+ id
							+ "\" ishiddeninmobile=\"false\" fd_type=\"prompt\" style=\"display: inline-block; width: 16px; text-align: left;\" flagid=\""
							+ id + "\"");
			htmlStr
					.append("isprint=\"add\" class=\"lui_prompt_tooltip\"><label name=\""
							+ id
							+ "\" class=\"lui_prompt_tooltip_drop\">");
			// The icon URL starts with the web application's context path, so it resolves under
			// any deployment root.
			htmlStr
					.append("<img src=\""
							+ pageContext.getRequest().getServletContext()
									.getContextPath()
							+ "/sys/xform/designer/prompt/icon-prompt@2x.png\"></label>");
			htmlStr.append("<div isdesignelement=\"false\" style=\"color: rgb(0, 0, 0); z-index: 2000; display: none;\" name=\""
									+ id
									+ "_content\" class=\"lui_dropdown_tooltip_menu\">");
			htmlStr.append(content+"</div></div>");
			pageContext.getOut().write(htmlStr.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Write errors are printed and swallowed. The tag always returns 0 (SKIP_BODY), so any
		// body between its tags is never evaluated.
		return 0;
	}

}
