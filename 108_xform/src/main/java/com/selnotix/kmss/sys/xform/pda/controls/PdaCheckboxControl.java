/*
 * Turns an HTML checkbox input whose options are listed in an items attribute into an
 * xform:checkbox JSP tag, with one xform:simpleDataSource child per option, appended to the
 * context's JSP buffer. parse walks the element's nodes. It skips the opening marker and writes a
 * line break at the closing one. Every other node goes to doParse only when isCheckbox accepts it,
 * so rejected nodes produce no output.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "inputCheckbox")
public class PdaCheckboxControl implements ParseHandler {

	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		StringBuilder jsp = context.getJsp();
		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();
			if (e.isBegin()) {
				continue;
			} else if (e.isEnd()) {
				jsp.append("\r\n");
				continue;
			} else {
				if (isCheckbox(e.getNode())) {
					doParse(e.getNode(), jsp);
				}
			}
		}
		// Always returns true; the begin node itself is never copied into the output.
		return true;
	}

	private boolean isCheckbox(Node node) {
		if (node instanceof InputTag) {
			InputTag checkbox = (InputTag) node;
			// The type test ignores case, but a checkbox without a non-empty items attribute is
			// dropped, because doParse builds its options from that list.
			if ("checkbox".equalsIgnoreCase(checkbox.getAttribute("type"))
					&& StringUtil.isNotNull(checkbox.getAttribute("items"))) {
				return true;
			}
		}
		return false;
	}

	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		InputTag checkbox = (InputTag) node;
		String items = checkbox.getAttribute("items");
		items = StringEscapeUtils.unescapeHtml(items);
		String itemValues = checkbox.getAttribute("itemValues");
		itemValues = StringEscapeUtils.unescapeHtml(itemValues);
		// Texts and values are paired by position after splitting on semicolons; Java's split
		// drops trailing empty pieces, so "A;B;" gives two options.
		String[] texts = items.split(";");
		// 未配置选项值时以显示文本作为值
		String[] values = itemValues == null || itemValues.length() == 0 ? new String[0] : itemValues.split(";");
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				"<xform:checkbox ");
		TagNodeUtils.setProperty(jsp, checkbox);
		TagNodeUtils.setAttribute(jsp, "dataType", "String");
		TagNodeUtils.setAttribute(jsp, "alignment", checkbox);
		TagNodeUtils.setAttribute(jsp, "required", checkbox);
		TagNodeUtils.setTitleAndSubject(jsp, checkbox.getAttribute("label"));
		TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
		jsp.append(">");
		for (int i = 0; i < texts.length; i++) {
			// An option with no matching value uses its own text: items "A;B;C" with itemValues
			// "1;2" give values 1, 2 and C. Values are only trimmed, while texts are trimmed and
			// XML-escaped.
			String value = i < values.length ? values[i] : texts[i];
			value = value.trim();
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append("<xform:simpleDataSource ");
			TagNodeUtils.setAttribute(jsp, "value", value);
			jsp.append(">").append(StringUtil.XMLEscape(texts[i].trim()));
			jsp.append("</xform:simpleDataSource>");
		}
		jsp.append("\r\n").append(TagNodeUtils.getElementTab())
				.append("</xform:checkbox>");
	}
}
