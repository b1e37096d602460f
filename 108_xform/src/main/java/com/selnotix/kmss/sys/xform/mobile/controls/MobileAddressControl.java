/*
 * Turns an address control in a parsed form into JSP markup for mobile. parse walks the control's
 * child elements and skips the opening and closing ones. For each input tag it copies the
 * control's alignment onto that tag and calls doParse, which writes one xform:address tag inside
 * the standard control wrapper. All output of one parse call goes to the single builder created at
 * its start.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;

import org.htmlparser.Node;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType="address")
public class MobileAddressControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		// The alignment is read from the whole control once, so every inner input gets the same
		// value.
		String align = ParseUtils.getAlign(elem);
		for(ParseElement e: elem) {
			Node node = e.getNode();
			if(e.isBegin() || e.isEnd()) {
				continue;
			}
			if(node instanceof InputTag){
				ParseUtils.setAlign(e, align);
				doParse((InputTag) node, builder);
			}
		}
		return true;
	}

	private void doParse(InputTag input, JSPBuilder builder) throws ParserException {
		builder.html(ParseUtils.buildControlWrapHTMLBegin(input, getClass()));
		// Only the exact string "true" turns multi-select on; a missing attribute gives false.
		boolean multi = "true".equals(input.getAttribute("multiSelect"));
		String orgType = input.getAttribute("orgType");
		// For an input with id fd_x the two fields become extendDataFormInfo.value(fd_x.id) and
		// extendDataFormInfo.value(fd_x.name).
		String idField = new StringBuilder("extendDataFormInfo.value(")
				.append(input.getAttribute("id")).append(".id").append(")").toString();
		String nameField = new StringBuilder("extendDataFormInfo.value(")
				.append(input.getAttribute("id")).append(".name").append(")").toString();
		builder.beginTag("xform:address");
		builder.attr("propertyId", idField);
		builder.attr("propertyName", nameField);
		builder.attr("mulSelect", String.valueOf(multi));
		builder.attr("orgType", orgType);
		builder.subject(
				new StringBuilder("${xform:subject('")
				.append(input.getAttribute("id")).append("','label')}")
				.toString());
		builder.required(input).readOnly(input);
		builder.attr("validators",TagNodeUtils.buildValidators(input));
		builder.attr("mobile", "true");
		// This uses the input's own mobileAlign attribute, which is separate from the alignment
		// copied onto the element in parse.
		String align = input.getAttribute("mobileAlign");
		builder.align(align);
		builder.onValueChange("__xformDispatch");
		builder.disableLoadDataDict();
		builder.closeTag().endTag("xform:address");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}
}
