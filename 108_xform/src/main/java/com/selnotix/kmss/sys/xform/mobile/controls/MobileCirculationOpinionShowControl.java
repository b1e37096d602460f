/*
 * Emits the mobile markup for a circulation-opinion display control. An outer Dojo div for
 * sys/xform/mobile/controls/CirculationOpinionShow carries the subject in data-dojo-props. Inside
 * it sit a wrap div and an xform:showCirculationOpinion tag whose data class is derived from the
 * configured style class. parse forwards each begin element whose node is a TagNode to doParse,
 * which writes all of this between the wrapper's begin and end HTML through the shared builder.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "circulationOpinionShow")
public class MobileCirculationOpinionShowControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		for (ParseElement e : elem) {
			if (e.isBegin() && e.getNode() instanceof TagNode) {
				doParse((TagNode) e.getNode(), builder);
			}
		}
		return true;
	}

	private void doParse(TagNode tagNode, JSPBuilder builder) throws ParserException {
		builder.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, this
				.getClass()));
		// Maps the three known style classes to data handler names. Any other value, including
		// null, leaves exhibitionDataClass as the empty string. For example,
		// "sysCirculationOpinionStyleDept" gives "sysCirculationOpinionShowByDeptHandler".
		String exhibitionDataClass = "";
		String exhibitionStyleClass = tagNode
				.getAttribute("exhibitionStyleClass");
		if ("sysCirculationOpinionStyleDefault".equals(exhibitionStyleClass)) {
			exhibitionDataClass = "sysCirculationOpinionShowByHandler";
		} else if ("sysCirculationOpinionStyleDept"
				.equals(exhibitionStyleClass)) {
			exhibitionDataClass = "sysCirculationOpinionShowByDeptHandler";
		} else if ("sysCirculationOpinionStyleTable"
				.equals(exhibitionStyleClass)) {
			exhibitionDataClass = "sysCirculationOpinionShowByTable";
		}
		builder.html("<div data-dojo-type=\"sys/xform/mobile/controls/CirculationOpinionShow\" ");
		JSONObject props = new JSONObject();	
		props.accumulate("subject",new StringBuilder("${xform:subject('")
		.append(tagNode.getAttribute("id"))
		.append("','label')}").toString());
		
        // The braces are stripped and the remaining members go through StringUtil.XMLEscape. This
        // is needed because the attribute is delimited by double quotes, and the JSON strings use
        // double quotes too.
        String jsonStr = props.toString();
        if (StringUtil.isNotNull(jsonStr))
            jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
        if (StringUtil.isNotNull(jsonStr)) {
        	builder.html(new StringBuilder(" data-dojo-props=\"")
			.append(StringUtil.XMLEscape(jsonStr))
			.append("\"")
			.toString());
        }
		// The outer div was opened as raw HTML, so its start tag is closed by hand here before the
		// inner wrap div is written.
		builder.html(" style=\"display:block;\"");
		builder.html(">");		
		builder.html("<div class=\"muiFormEleAuditShowWrap\">");
		// id, value, label, sortNote and the original style class are copied from the design node,
		// alongside the derived data class.
		builder.beginTag("xform:showCirculationOpinion ");
		builder.attr("id", tagNode.getAttribute("id"));
		builder.attr("value", tagNode.getAttribute("value"));
		builder.attr("label", tagNode.getAttribute("label"));
		builder.attr("sortNote", tagNode.getAttribute("sortNote"));
		builder.attr("exhibitionDataClass", exhibitionDataClass);
		builder.attr("exhibitionStyleClass", tagNode.getAttribute("exhibitionStyleClass"));
		builder.attr("mobile", "true");
		// After the tag ends, the two raw divs opened above are closed, inner first, and then the
		// wrapper end is written.
		builder.endTag();
		builder.html("</div>");
		builder.html("</div>");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}

}
