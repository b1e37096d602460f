/*
 * Static helpers used while generating mobile form JSP. They decide two-column layout from the
 * global config or a control's attribute, read true/false tag attributes with a default, and
 * append a fixed edit-required snippet when a control's required flag is "true".
 */
package com.selnotix.kmss.sys.xform.mobile;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.nodes.TagNode;

public class MobileGenerateUtil {

	/**
	 * Read once when the class is initialised.
	 */
	public static String layout2col = ResourceUtil.getKmssConfigString("sys.xform.pda.layout.2col");

	/**
	 * Two-column layout is the default: null, empty or "true" in any case gives true, while any
	 * other value such as "false" gives false.
	 */
	public static boolean isUse2colLayout() {
		if (!"true".equalsIgnoreCase(layout2col)
				&& !StringUtil.isNull(layout2col)) {
			return false;
		}
		return true;
	}

	/**
	 * An empty, "undefined", "null" or "default" attribute defers to the global setting, "mobile"
	 * forces two columns, and any other value such as "pc" turns them off.
	 */
	public static boolean isUse2colLayout(ParseElement elem) {
		TagNode node = elem.getTagNode();
		String layout2col = node.getAttribute("layout2col");
		if (StringUtil.isNull(layout2col)
				|| "undefined".equalsIgnoreCase(layout2col)
				|| "null".equalsIgnoreCase(layout2col)
				|| "default".equalsIgnoreCase(layout2col)) {
			return isUse2colLayout();
		} else if ("mobile".equalsIgnoreCase(layout2col)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only "true" or "false", in any case, override defaultVal; for example "yes" with defaultVal
	 * false still returns false.
	 */
	public static boolean isTrue(TagNode tagNode, String attr, boolean defaultVal) {
		boolean flag = defaultVal;
		String attrVal = tagNode.getAttribute(attr);
		if (!StringUtil.isNull(attrVal) && !"undefined".equalsIgnoreCase(attrVal) && !"null".equalsIgnoreCase(attrVal)) {
			if (attrVal.equalsIgnoreCase("true"))
				flag = true;
			else if (attrVal.equalsIgnoreCase("false"))
				flag = false;
		}
		return flag;
	}

	/**
	 * Sets the request attribute pda.workflow.limit inside an edit-only tag.
	 */
	public static String getEditRequiredInfo() {
		return "\r\n\t\r\n"
				+ "<xform:editShow><c:set var=\"pda.workflow.limit\" value=\"true\" scope=\"request\" /></xform:editShow>\r\n";
	}
	
	/**
	 * An empty "required" attribute is first normalised by TagNodeUtils.fixRequired and then read
	 * from "_required"; other names are read as they are.
	 */
	private static String getAttribute(TagNode node, String name){
		String value = node.getAttribute(name);
		if("required".equals(name) && StringUtil.isNull(value)){
			TagNodeUtils.fixRequired(node);
			value = node.getAttribute("_required");
		}
		return value;
	}

	public static void setEditRequiredInfo(StringBuilder jsp, TagNode node,
			String name) {
		String value = getAttribute(node, name);
		if ("true".equalsIgnoreCase(value)) {
			jsp.append(getEditRequiredInfo());
		}
	}

	public static void setEditRequiredInfo(StringBuilder jsp, TagNode node) {
		setEditRequiredInfo(jsp, node, "required");
	}

	public static void setEditRequiredInfo(JSPBuilder jsp, TagNode node,
			String name) {
		String value = getAttribute(node, name);
		if ("true".equalsIgnoreCase(value)) {
			jsp.html(getEditRequiredInfo());
		}
	}
	public static void setEditRequiredInfo(JSPBuilder jsp, TagNode node) {
		setEditRequiredInfo(jsp, node,  "required");
	}
}
