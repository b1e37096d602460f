/*
 * Turns a design-time detailSummary div into mobile JSP markup. parse walks the element's nodes
 * and hands each begin node to doParse. doParse reads the div's entity-escaped fd_values JSON and
 * emits a wrapped div declaring the Dojo DetailSummary widget, with the control's settings packed
 * into data-dojo-props. A hidden xform:text bound to the same field carries the value. doParse
 * writes both the opening and closing markup itself, so end nodes add nothing.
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
import org.htmlparser.tags.Div;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

@ParseAnnotation(acceptType="detailSummary", removeDesignAttrs=false)
public class MobileDetailSummaryControl implements ParseHandler {
	public MobileDetailSummaryControl() {
	}
	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		// Only begin nodes produce output; the end branch is empty because doParse already closes
		// the div and the control wrapper.
		for (ParseElement e: elem) {
			if (e.isBegin()) {
				doParse(e.getNode(), jsp);
			} else if (e.isEnd()) {
			}
		}
		return true;
	}
	private void doParse(Node node, JSPBuilder jsp) throws ParserException{
		// A begin node that is not a div yields no markup at all.
		if (!(node instanceof Div)){
			return;
		}
		Div tagNode = (Div)node;
		String xformValue = tagNode.getAttribute("fd_values");
		// The attribute holds JSON with entity-escaped quotes, such as &quot;id&quot;, so it must
		// be unescaped before JSONObject can parse it.
		xformValue = HtmlUtils.htmlUnescape(xformValue);
		JSONObject values = JSONObject.fromObject(xformValue);
		System.out.println("MobileDetailSummaryControl==========================");
		System.out.println(values);
		// id, detailPointer, relation and fieldCalc are read with getString, so fd_values must
		// contain them; required is optional and falls back to "false".
		String id = values.getString("id");
		jsp.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass()));
		jsp.beginTag("div");
		jsp.attr("data-dojo-type", "sys/xform/mobile/controls/DetailSummary");
		String textProperty = TagNodeUtils.getFieldName(id + "_text");
		jsp.attr("textProperty", textProperty);
		
		String required = "false";
		if(values.containsKey("required")){
			required = values.getString("required");
		}
		jsp.attr("required", required);
		
		JSONObject props = new JSONObject();
		String filedName = ParseUtils.getFieldName(tagNode);
		props.accumulate("controlId", id);
		props.accumulate("showStatus", TagNodeUtils.getRightElHtml());
		props.accumulate("name", filedName);
		props.accumulate("subject", "${xform:subject('" + tagNode.getAttribute("id") + "','label')}");
		// Each of these three keys is moved out of values into its own prop, so the "other" entry
		// built afterwards holds only the remaining settings; double quotes become single quotes
		// so the nested text carries no double quotes.
		props.accumulate("detailPointer", values.getString("detailPointer"));
		values.remove("detailPointer");
		props.accumulate("relation", values.getString("relation").replace("\"", "'"));
		values.remove("relation");
		props.accumulate("fieldCalc", values.getString("fieldCalc").replace("\"", "'"));
		values.remove("fieldCalc");
		props.accumulate("other", values.toString().replace("\"", "'"));

		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr)) {
			// Strips the outer braces, e.g. {"a":1,"b":2} becomes "a":1,"b":2, which is the
			// unbraced object-literal form data-dojo-props takes.
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		if (StringUtil.isNotNull(jsonStr)) {
			jsp.html(" data-dojo-props=\"" + StringUtil.XMLEscape(jsonStr) + "\"");
		}
		// Closes the opening div tag, so the attributes written through jsp.html above land inside
		// it.
		jsp.html(">");
		jsp.html("<xform:text showStatus='noShow'  property='" + filedName + "' mobile='true' />");
		jsp.endTag("div");
		jsp.html(ParseUtils.buildControlWrapHTMLEnd());
	}
	
}
