/*
 * Turns each opening tag of a prompt element into a mobile dialog widget. The designer's fd_values
 * JSON is decoded, and its font and style settings, id and a hidden flag go into data-dojo-props.
 * A hidden content div holding the language-resolved text is nested inside the widget. doParse
 * overwrites the fd_values field on each call.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

@ParseAnnotation(acceptType = "prompt", removeDesignAttrs = false)
public class MobilePromptControl implements ParseHandler {

	private JSONObject fd_values = new JSONObject();

	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			if (e.isBegin()) {
				Node node = e.getNode();
				this.doParse(node, jsp);
			}
		}
		return true;
	}

	public void doParse(Node node, JSPBuilder jsp) throws ParserException {
		if (!(node instanceof TagNode)) {
			return;
		}

		TagNode tagNode = (TagNode) node;

		// Line-break entities become an escaped <br>, so the unescape below turns them into markup
		// rather than raw CR/LF. For example, "a&#13;&#10;b" becomes "a&lt;br&gt;b" and then
		// "a<br>b".
		String tem_value = tagNode.getAttribute("fd_values")
				.replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>"));
		String fdValue = HtmlUtils.htmlUnescape(tem_value);
		this.fd_values = JSONObject.fromObject(fdValue);

		boolean hidden = false;
		// Only a case-insensitive "true" hides the prompt. A missing or other value leaves hidden
		// false, which is written as the string "false".
		String isHiddenInMobile = this.fd_values
				.optString("isHiddenInMobile");
		if (StringUtil.isNotNull(isHiddenInMobile)
				&& isHiddenInMobile.equalsIgnoreCase("true")) {
			hidden = true;
		}
		jsp.beginTag("div");
		jsp.attr("data-dojo-type", "mui/dialog/Prompt");

		JSONObject props = new JSONObject();

		String fdId = this.fd_values.optString("id", "");

		props.accumulate("fdId", fdId);
		props.accumulate("font", this.fd_values.get("font"));
		props.accumulate("size", this.fd_values.get("size"));
		props.accumulate("color", this.fd_values.get("color"));
		props.accumulate("b", this.fd_values.get("b"));
		props.accumulate("i", this.fd_values.get("i"));
		props.accumulate("underline", this.fd_values.get("underline"));
		props.accumulate("hidden", hidden + "");

		// Stripping the outer braces leaves bare pairs such as "fdId":"x","hidden":"false" for the
		// widget props. The attribute is skipped only if nothing is left.
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr))
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		if (StringUtil.isNotNull(jsonStr)) {
			jsp.html(" data-dojo-props=\"" + StringUtil.XMLEscape(jsonStr) + "\"");
		}

		jsp.html(">");

		// The content div is named after the control id, so id "fd_1" gives the name
		// "fd_1_content".
		jsp.html("<div name='" + fdId + "_content'  style='display:none;'>");
		jsp.html("<xform:lang  id='" + fdId + "' option='content'/>");
		jsp.html("</div>");

		jsp.html("</div>");
	}

	private String getIncludeFileConditionStr() {
		return "\r\n" + "\t\r\n" + "\t\t\t\r\n";
	}

}
