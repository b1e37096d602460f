/*
 * Turns a design-time filling control, a div in the form's parsed HTML, into mobile JSP markup for
 * an xform relationCommon tag bound to a filling dispatcher. parse walks the element's nodes,
 * copies the parent alignment onto each begin node and hands that node to doParse. doParse reads
 * the control's settings from the HTML-escaped JSON in the fd_values attribute. It then writes the
 * wrapper, the tag attributes and a serialized property string into the shared JSP builder.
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

@ParseAnnotation(acceptType = "filling", removeDesignAttrs = false)
public class MobileFillingControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		String align = ParseUtils.getAlign(elem);

		// End nodes produce no output, so only begin nodes are processed.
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
		// Nodes that are not divs produce no output.
		if (node instanceof Div) {
		Div tagNode = (Div) node;
		// fd_values is unescaped before parsing, and getString throws if id, bindDom, bindCount or
		// label is missing from the JSON.
		JSONObject values = JSONObject.fromObject(
				HtmlUtils.htmlUnescape(tagNode.getAttribute("fd_values")));
		String id = values.getString("id");
		String bindDom = values.getString("bindDom"); // 绑定的需要跟随显示输入框的控件id
		String bindCount = values.getString("bindCount"); // 绑定需要跟随显示输入框的控件个数
		String bindEvent = "change"; // 触发事件
		
		// The node's id is replaced with the configured id before the wrapper and the tag are
		// built from the node.
		tagNode.setAttribute("id", id);

		jsp.html(ParseUtils
				.buildControlWrapHTMLBegin(tagNode, this.getClass()));

		jsp.beginTag("xform:relationCommon").property(tagNode);
		jsp.attr("dojoType", "sys/modeling/main/xform/controls/filling/mobile/FillingDispatcher");
		jsp.attr("mobile", "true");

		JSONObject props = new JSONObject();
		props.accumulate("controlId", id);
		props.accumulate("subject", values.getString("label"));
		props.accumulate("bindDom", bindDom);
		props.accumulate("bindCount", bindCount);
		props.accumulate("bindEvent", bindEvent);
		props.accumulate("status", TagNodeUtils.getRightElHtml());
		// The outer braces are stripped so the properties are emitted as bare pairs, for example
		// {"controlId":"a"} becomes "controlId":"a", which is then XML-escaped into the attribute.
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr))
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);

		if (StringUtil.isNotNull(jsonStr))
			jsp.html(" htmlElementProperties=\""
					+ StringUtil.XMLEscape(jsonStr) + "\"");

		// The opening tag is closed by hand because the properties were appended as raw HTML after
		// the attributes.
		jsp.html(">");
		jsp.endTag("xform:relationCommon");
		jsp.html(ParseUtils.buildControlWrapHTMLEnd());
		}
	}
}
