/*
 * Converts datetime input fields into mobile xform:datetime JSP tags. parse reads the element's
 * alignment once and skips the begin and end markers. For each inner InputTag it stores that
 * alignment with setAlign and then calls doParse. doParse writes the wrapper and a tag carrying
 * property, required, read-only, subject, placeholder, change callback, date-time type and
 * alignment, then closes the tag and the wrapper.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.Node;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "datetime")
public class MobileDatetimeControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		String align = ParseUtils.getAlign(elem);
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (e.isBegin() || e.isEnd()) {
				continue;
			}
			if (node instanceof InputTag) {
				// The alignment read from the outer element is set on each inner element before
				// that element's tag is built.
				ParseUtils.setAlign(e, align);
				doParse((InputTag) node, builder);
			}
		}
		return true;
	}

	private void doParse(InputTag input, JSPBuilder builder)
			throws ParserException {
		builder.html(ParseUtils.buildControlWrapHTMLBegin(input, getClass()));
		builder.beginTag("xform:datetime").property(input);
		builder.required(input)
				.readOnly(input)
				.subject(
						new StringBuilder("${xform:subject('").append(
								input.getAttribute("id")).append(
								"','label')}").toString());
		
		String tipInfo = input.getAttribute("tipInfo");
		// The placeholder is added only when tipInfo is non-empty. Its value is EL for the tipInfo
		// subject of the same id, not the raw attribute text.
		if(StringUtil.isNotNull(tipInfo)){
			builder.attr("placeholder",new StringBuilder("${xform:subject('").append(
					input.getAttribute("id")).append(
					"','tipInfo')}").toString());	
		}
		builder.attr("mobile", "true");
		builder.onValueChange("__xformDispatch");
		
		// A businessType of "timeDialog" maps to time and "dateDialog" maps to date. Any other
		// value, including a missing attribute, maps to datetime.
		if("timeDialog".equals(input.getAttribute("businessType"))){
			builder.attr("dateTimeType", "time");
		}else if("dateDialog".equals(input.getAttribute("businessType"))){
			builder.attr("dateTimeType", "date");
		}else{
			builder.attr("dateTimeType", "datetime");
		}
		
		// The tag's alignment comes from the input's own mobileAlign attribute, not from the align
		// value computed in parse.
		String align = input.getAttribute("mobileAlign");
		builder.align(align);
		builder.disableLoadDataDict();
		// closeTag is immediately followed by the end tag, so xform:datetime has no body.
		builder.closeTag().endTag("xform:datetime");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}

}
