/*
 * For each textarea node inside a textarea element, writes an xform:textarea JSP tag between the
 * wrap HTML from ParseUtils. The tag carries required, readonly, a subject expression, mobile
 * alignment, an optional maxLength validator, an optional placeholder and the __xformDispatch
 * change handler. Begin and end elements are skipped, and the alignment read once from the outer
 * element is set on each inner textarea before doParse.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.tags.TextareaTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "textarea")
public class MobileTextareaControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		String align = ParseUtils.getAlign(elem);
		for (ParseElement e : elem) {
			if (e.isBegin() || e.isEnd()) {
				continue;
			}
			if (e.getNode() instanceof TextareaTag) {
				ParseUtils.setAlign(e, align);
				doParse((TextareaTag) e.getNode(), builder);
			}
		}

		return true;
	}

	private void doParse(TextareaTag tagNode, JSPBuilder builder)
			throws ParserException {
		builder.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass()));
		builder.beginTag("xform:textarea").property(tagNode);
		builder.required(tagNode).readOnly(tagNode).subject(
				"${xform:subject('" + tagNode.getAttribute("id")
						+ "','label')}");
		// 用户编辑的对齐方式作为移动端输入框内容的对齐方式
		builder.attr("mobile", "true");
		String align = tagNode.getAttribute("mobileAlign");
		builder.align(align);
		// maxlength的处理
		String maxlength = tagNode.getAttribute("maxlength");
		// "undefined" and "null" in any case count as absent. A value of "200" adds
		// maxLength(200), while "0" or a negative value adds no validator. A non-numeric value
		// makes Integer.valueOf throw NumberFormatException, which propagates out of parse.
		if (StringUtil.isNotNull(maxlength)
				&& !("undefined".equalsIgnoreCase(maxlength))
				&& !("null".equalsIgnoreCase(maxlength))) {
			int max = Integer.valueOf(maxlength);
			if (max > 0) {

				builder.validators("maxLength(" + max + ")");
			}
		}
		// placeholder的处理
		String tipInfo = tagNode.getAttribute("tipInfo");
		if (StringUtil.isNotNull(tipInfo)) {
			// The placeholder is an EL expression that looks up the tipInfo subject by textarea
			// id, not the raw tipInfo text.
			builder.attr("placeholder", "${xform:subject(\'" + tagNode.getAttribute("id") + "\',\'tipInfo\')}");
		}
		builder.onValueChange("__xformDispatch");
		builder.closeTag().endTag("xform:textarea");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}
}
