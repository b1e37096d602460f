/*
 * Turns each input tag of a "relationEvent" control into an empty div for the mobile RelationEvent
 * widget, with the tag's relation attributes packed into a data-dojo-props attribute. parse passes
 * every element of the control to doParse, which skips any node that is not an input tag and
 * writes into the one builder created per parse call.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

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
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "relationEvent")
public class MobileRelationEventControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		// Begin and end elements are not filtered here; the type check in doParse is what drops
		// nodes that are not input tags.
		for (ParseElement e : elem) {
			Node node = e.getNode();
			doParse(node, jsp);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public void doParse(Node node, JSPBuilder jsp) throws ParserException {
		if (!(node instanceof InputTag)) {
			return;
		}
		TagNode tagNode = (TagNode) node;
		//Attribute
		String filedName = ParseUtils.getFieldName(tagNode);
		String inputParams = tagNode.getAttribute("inputParams");
		String outputParams = tagNode.getAttribute("outputParams");
		String outerSearchParams = tagNode.getAttribute("outerSearchParams");
		String bindDom = tagNode.getAttribute("bindDom");
		String bindEvent = tagNode.getAttribute("bindEvent");
		String source = tagNode.getAttribute("source");
		String funKey = tagNode.getAttribute("funKey");
		String listRule = tagNode.getAttribute("listRule");
		String fillType = tagNode.getAttribute("fillType");
		// An absent fillType and the literal text "null" are treated alike, so in both cases
		// fillType is written as an empty string.
		if ("null".equals(fillType) || fillType == null) {
			fillType = "";
		}

		// <div data-dojo-type='..'></div>
		jsp.beginTag("div");
		// beginTag leaves the div's start tag open; the props attribute and the closing "></div>"
		// are appended below as raw HTML, so these steps must stay in this order.
		jsp.attr("data-dojo-type", "sys/xform/mobile/controls/RelationEvent");
		JSONObject props = new JSONObject();
		props.accumulate("name", filedName);
		props.accumulate("inputParams", inputParams);
		props.accumulate("outputParams", outputParams);
		props.accumulate("outerSearchParams", outerSearchParams);
		props.accumulate("bindDom", bindDom);
		props.accumulate("bindEvent", bindEvent);
		props.accumulate("source", source);
		props.accumulate("funKey", funKey);
		props.accumulate("listRule", listRule);
		props.accumulate("fillType", fillType);
		// status carries the markup returned by TagNodeUtils.getRightElHtml(), so the widget
		// receives it along with the field settings.
		props.accumulate("status", TagNodeUtils.getRightElHtml());

		String jsonStr = props.toString();
		// 去{}
		if (StringUtil.isNotNull(jsonStr)) {
			// Strips the outer braces so that only the key/value pairs remain; for example
			// {"name":"f1","source":"x"} becomes "name":"f1","source":"x".
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		if (StringUtil.isNotNull(jsonStr)) {
			// XML escaping turns the JSON double quotes into entities, so the value cannot close
			// the double-quoted attribute early.
			jsp.html(" data-dojo-props=\"" + StringUtil.XMLEscape(jsonStr)
					+ "\"");
		}
		jsp.html("></div>");
	}
}
