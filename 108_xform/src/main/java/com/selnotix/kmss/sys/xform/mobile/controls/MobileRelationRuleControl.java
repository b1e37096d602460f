/*
 * For each input tag of a "relationRule" control, emits an empty div for the mobile RelationRule
 * widget, carrying the bind element, bind event, destination ids and operation string as
 * data-dojo-props. parse skips begin and end elements and any node that is not an input tag.
 * doParse builds the output with the one builder created per parse call.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

/**
 * 主明细/跨表作用关系
 * 
 */
@ParseAnnotation(acceptType = "relationRule")
public class MobileRelationRuleControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			if (e.isBegin() || e.isEnd()) {
				continue;
			}
			if (!(e.getNode() instanceof InputTag)) {
				continue;
			}
			this.doParse((InputTag) e.getNode(), jsp);
		}
		return true;
	}

	/**
	 * 解析一个关系结点
	 * 
	 * @param node
	 *            控件结点
	 * @param jsp
	 *            输出到jsp
	 * @throws ParserException
	 */
	private final void doParse(InputTag node, JSPBuilder jsp)
			throws ParserException {
		String id = node.getAttribute("id");// 没有使用
		String ops = node.getAttribute("op");
		String destdomId = node.getAttribute("destdomId");
		String bindEvent = node.getAttribute("bindEvent");
		String binddomId = node.getAttribute("binddomId");
		// Collects each word-character name wrapped in dollar signs within op. For example,
		// "$a$+$b$*$a$" yields the set {a, b}, and a null op is matched as an empty string.
		Pattern p = Pattern.compile("\\$(\\w+)\\$");
		Matcher m = p.matcher(ops == null ? "" : ops);
		Set<String> fieldSet = new HashSet<String>();

		while (m.find()) {
			fieldSet.add(m.group(1));
		}
		String strFields = "";
		for (String s : fieldSet) {
			strFields += s + ";";
		}
		if (StringUtil.isNotNull(strFields)) {
			strFields = strFields.substring(0, strFields.length() - 1);
		}
		// <div data-dojo-type='..'></div>
		jsp.beginTag("div");
		// The start tag stays open so that the props attribute and the closing markup can be
		// appended as raw HTML.
		jsp.attr("data-dojo-type", "sys/xform/mobile/controls/RelationRule");
		JSONObject props = new JSONObject();
		props.accumulate("bindDomId", binddomId);
		props.accumulate("bindEvent", bindEvent);
		// The destdomId attribute is passed under the key destDomIds and op under opsStr, so the
		// widget's keys differ from the tag's attribute names.
		props.accumulate("destDomIds", destdomId);
		props.accumulate("opsStr", ops);
		String jsonStr = props.toString();
		// 去{}
		if (StringUtil.isNotNull(jsonStr)) {
			// Strips the outer braces, leaving only the key/value pairs.
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		if (StringUtil.isNotNull(jsonStr)) {
			// Escaping keeps the JSON double quotes from ending the data-dojo-props attribute
			// early.
			jsp.html(" data-dojo-props=\"" + StringUtil.XMLEscape(jsonStr)
					+ "\"");
		}
		jsp.html("></div>");
	}

}
