/*
 * Turns a radio input into an xform:radio tag with one simpleDataSource per option. Only input
 * tags of type radio with a non-empty items attribute are converted. The begin element writes
 * nothing, the end element writes a line break, and other nodes are dropped.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

/**
 * 单选框转换为PDA radio控件
 */
@ParseAnnotation(acceptType = "inputRadio")
public class PdaRadioControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		StringBuilder jsp = context.getJsp();
		for (ParseElement e : elem) {

			if (e.isBegin()) {
				continue;
			}
			if (e.isEnd()) {
				jsp.append("\r\n");
				continue;
			}
			if (isRadio(e.getNode())) {
				doParse(e.getNode(), jsp);
			}
		}

		return true;
	}

	private boolean isRadio(Node node) {
		if (node instanceof InputTag) {
			InputTag radio = (InputTag)node;
			if ("radio".equalsIgnoreCase(radio.getAttribute("type"))
					&& StringUtil.isNotNull(radio.getAttribute("items"))) {
				return true;
			}
		}
		return false;
	}

	private void doParse(Node node, StringBuilder jsp)
			throws ParserException {
		InputTag radio = (InputTag)node;
		// Items and itemValues are unescaped from HTML, then split on semicolons into parallel
		// arrays.
		String items = radio.getAttribute("items");
		items = StringEscapeUtils.unescapeHtml(items);
		String itemValues = radio.getAttribute("itemValues");
		itemValues = StringEscapeUtils.unescapeHtml(itemValues);
		String[] texts = items.split(";");
		// A missing or empty itemValues gives no values, so each option's value falls back to its
		// text.
		String[] values = itemValues == null || itemValues.length() == 0 ? new String[0] : itemValues.split(";");

		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		jsp.append("<xform:radio ");
		TagNodeUtils.setProperty(jsp, radio);
		TagNodeUtils.setAttribute(jsp, "alignment", radio);
		TagNodeUtils.setAttribute(jsp, "required", radio);
		TagNodeUtils.setTitleAndSubject(jsp, radio.getAttribute("label"));
		TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
		jsp.append(">");

		for (int i = 0; i < texts.length; i++) {
			// Values are matched by position: items "A;B;C" with itemValues "1;2" give values 1, 2
			// and C.
			String value = i < values.length ? values[i] : texts[i];
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append("<xform:simpleDataSource ");
			TagNodeUtils.setAttribute(jsp, "value", value);
			// Option text is XML-escaped in the body, while the value goes through setAttribute.
			jsp.append(">").append(StringUtil.XMLEscape(texts[i]));
			jsp.append("</xform:simpleDataSource>");
		}

		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("</xform:radio>");

	}

}
