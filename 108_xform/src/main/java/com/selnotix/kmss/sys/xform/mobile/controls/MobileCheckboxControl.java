/*
 * Turns a form-design checkbox input into a mobile xform:checkbox JSP tag, framed by the control
 * wrapper HTML and holding a language data source for its item labels. parse walks the element's
 * children and skips the begin and end markers. It keeps only checkbox inputs that carry a
 * non-empty items attribute and hands each one to doParse, which writes into the one builder taken
 * from the context. The output order is the wrapper start, the checkbox tag and its attributes,
 * the nested langDataSource with its lang element, the end tags, and then the wrapper end.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "inputCheckbox")
public class MobileCheckboxControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		// Only inner elements are rendered. When one element holds several matching checkboxes,
		// each of them gets its own wrapped tag.
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (e.isBegin() || e.isEnd()) {
				continue;
			}
			if (!isCheckbox(e.getNode())) {
				continue;
			}
			doParse(e.getNode(), builder);
		}
		return true;
	}

	/**
	 * Returns true only for an InputTag whose type is "checkbox" in any letter case and whose
	 * items attribute is non-empty. A checkbox without items produces no output at all.
	 */
	private boolean isCheckbox(Node node) {
		if (node instanceof InputTag) {
			InputTag checkbox = (InputTag) node;
			if ("checkbox".equalsIgnoreCase(checkbox.getAttribute("type"))) {
				if (StringUtil.isNotNull(checkbox.getAttribute("items"))) {
					return true;
				}
			}
		}
		return false;
	}

	private void doParse(Node node, JSPBuilder builder) throws ParserException {
		InputTag checkbox = (InputTag) node;
		builder.html(ParseUtils.buildControlWrapHTMLBegin(checkbox, getClass()));
		String items = checkbox.getAttribute("items");
		items = StringEscapeUtils.unescapeHtml(items);
		String itemValues = checkbox.getAttribute("itemValues");
		itemValues = StringEscapeUtils.unescapeHtml(itemValues);
		builder.beginTag("xform:checkbox");
		builder.property(checkbox).attr("dataType", "String");
		builder.attr("mobileRenderType",checkbox.getAttribute("mobileRenderType"));
		builder.attr("alignment", checkbox).attr("mobile", "true");
		builder.required(checkbox);
		
		// 标题植入
		builder.subject(new StringBuilder("${xform:subject('").append(
				checkbox.getAttribute("id")).append("','label')}").toString());
		builder.onValueChange("__xformDispatch");
		// closeTag is called before langDataSource is opened, so that block sits inside
		// xform:checkbox. The end tags below then close the two tags in reverse order of opening.
		builder.closeTag();
		builder.beginTag("xform:langDataSource");
		builder.closeTag();
		builder.html(new StringBuilder("<xform:lang id='").append(
				checkbox.getAttribute("id")).append("' option='items'/>")
				.toString());
		builder.endTag("xform:langDataSource");
		builder.endTag("xform:checkbox");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}

}
