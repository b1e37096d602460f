/*
 * Writes value inside an element named by tag, with prop as extra attribute text, cut to length
 * characters. When the value is longer, the shown text becomes its first length characters plus
 * "...", and the full value is added as a title attribute. Nothing is written unless value, length
 * and tag are all set.
 */
package com.selnotix.kmss.web.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

public class SubText extends BodyTagSupport {

	private String value;

	private Integer length;

	private String tag;

	private String prop;

	/**
	 * 截取指定长度的
	 */
	public int doStartTag() {
		JspWriter out = pageContext.getOut();
		if (value == null || length == null || tag == null)
			return SKIP_BODY;
		try{
			String input = "<#tag# #prop#>#value#</#tag#>";
			input = input.replaceAll("#tag#", tag);
			// For example, value "abcdef" with length 3 writes abc... with title='abcdef'; a value
			// of exactly length characters is written whole without a title.
			if (value.length() > length) {
				input = input.replace("#value#", escapeText(value.substring(0, length))+"...");
				input = input.replace("#prop#", prop+" title='"+escapeText(value)+"'");
			} else {
				input = input.replace("#value#", escapeText(value));
				input = input.replace("#prop#", prop);
			}
			out.write(input);
		}catch(IOException e){
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

	private static String escapeText(String s) {
		// Apostrophes also become &#39;, because the title attribute is quoted with single quotes.
		return StringEscapeUtils.escapeHtml(s).replace("'", "&#39;");
	}

	/*-----------------------------------------------------------------getter/setter-----------------------------------------------------------------------------------*/

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getProp() {
		return prop;
	}

	public void setProp(String prop) {
		this.prop = prop;
	}

}
