/*
 * Turns a design-time placeholder control, a div in the parsed form HTML, into mobile JSP markup
 * for an xform relationCommon tag bound to a placeholder dispatcher. parse gives each begin node
 * the parent's alignment and passes it to doParse. doParse reads the id and label from the
 * HTML-escaped JSON in fd_values. It then writes the wrapper, the text property name, the required
 * flag, the mobile alignment and a serialized property string into the JSP builder.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.service.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.tags.Div;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

@ParseAnnotation(acceptType = "placeholder", removeDesignAttrs = false)
public class MobilePlaceholderControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		String align = ParseUtils.getAlign(elem);

		for (ParseElement e : elem) {
			if (e.isBegin()) {
				ParseUtils.setAlign(e, align);
				doParse(e.getNode(), jsp);
			} else if (e.isEnd()) {

			}
		}
		return true;
	}

	private void doParse(Node node, JSPBuilder jsp) throws ParserException {
		// Nodes that are not divs produce no output, and getString throws if id or label is
		// missing from fd_values.
		if (node instanceof Div) {
		Div tagNode = (Div) node;
		JSONObject values = JSONObject.fromObject(
				HtmlUtils.htmlUnescape(tagNode.getAttribute("fd_values")));
		String id = values.getString("id");
		jsp.html(ParseUtils
				.buildControlWrapHTMLBegin(tagNode, this.getClass()));
		jsp.beginTag("xform:relationCommon").property(tagNode);
		jsp.attr("dojoType", "sys/modeling/main/xform/controls/placeholder/mobile/PlaceholderDispatcher");
		jsp.attr("mobile", "true");
		// The text companion field name is derived from the id plus _text, so id abc gives the
		// field name for abc_text.
		jsp.attr("textProperty", TagNodeUtils.getFieldName(id+"_text"));
		// Required defaults to the string false when fd_values has no required key.
		String required = "false";
		if(values.containsKey("required")) {
			required= values.getString("required");
		}
		jsp.attr("required", required);
		// This alignment comes from the node's own mobileAlign attribute, not from the parent
		// alignment set in parse.
		String align = tagNode.getAttribute("mobileAlign");
		jsp.align(align);

		JSONObject props = new JSONObject();
		props.accumulate("controlId", id);
		props.accumulate("subject", values.getString("label"));
		String jsonStr = props.toString();
		// The outer braces are stripped so only key-value pairs go, XML-escaped, into the
		// htmlElementProperties attribute.
		if (StringUtil.isNotNull(jsonStr))
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);

		if (StringUtil.isNotNull(jsonStr))
			jsp.html(" htmlElementProperties=\""
					+ StringUtil.XMLEscape(jsonStr) + "\"");

		// The opening tag is closed by hand because the properties were appended as raw HTML.
		jsp.html(">");
		jsp.endTag("xform:relationCommon");
		jsp.html(ParseUtils.buildControlWrapHTMLEnd());
	}
}
}
