/*
 * Appends Dojo widget attributes and an inline script block to a shared markup buffer; the mobile
 * filter builders open a tag, call these helpers in turn, then close the tag.
 */
package com.selnotix.kmss.sys.property.mobile.builder.filter;

import com.selnotix.kmss.util.StringUtil;

import javax.servlet.jsp.JspException;

import net.sf.json.JSONObject;

public abstract class AbstractMobileFilterBuilder {

	protected void prepareDojoProperties(StringBuilder results, JSONObject props) throws JspException {
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr)) {
			// Drops the outer braces, so {"a":1} becomes "a":1; an empty object {} leaves an empty
			// string and no attribute is written.
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		if (StringUtil.isNotNull(jsonStr)) {
			// Ampersand is escaped first so the entities added after it are not escaped twice;
			// single quotes must be escaped because the value sits inside single quotes.
			jsonStr = jsonStr.replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
			results.append(" ").append("data-dojo-props='").append(jsonStr).append("'");
		}
		props = null;
	}
	
	protected void prepareDojoMixin(StringBuilder results, String mixin) throws JspException {
		results.append(" ").append("data-dojo-mixins='").append(mixin).append("'");
	}
	
	protected void prepareDojoType(StringBuilder results, String dojoType) throws JspException {
		results.append(" ").append("data-dojo-type=").append("'").append(dojoType).append("'");
	}
	
	protected void prepareScript(StringBuilder results, String script) {
		String out = "<script type=\"text/javascript\">";
		out += "//<![CDATA[\n";
		out += script;
		out += "\n//]]>";
		out += "</script>\n";
		results.append(out);
	}
}
