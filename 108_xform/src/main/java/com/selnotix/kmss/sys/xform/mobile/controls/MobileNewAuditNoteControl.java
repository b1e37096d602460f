/*
 * Renders an approval-signature control on mobile as an xform:mobileNewAuditNote tag. parse hands
 * only begin elements to doParse. doParse writes the id and mould, and uses as the value the part
 * of mouldDetail before the first "~".
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 移动端审批签控件
 */
@ParseAnnotation(acceptType = "newAuditNote", removeDesignAttrs = false)
public class MobileNewAuditNoteControl implements ParseHandler {

	public void doParse(Node node, JSPBuilder jsp)
			throws ParserException {
		// Text and other non-tag nodes produce no output.
		if (!(node instanceof TagNode)) {
			return;
		}
		TagNode tagNode = (TagNode) node;
		jsp.beginTag("xform:mobileNewAuditNote");
		jsp.attr("id", tagNode.getAttribute("id"));
		jsp.attr("mould", tagNode.getAttribute("mould"));
		// Keeps the text before the first "~": "a~b" gives "a", and a value with no "~" is used
		// whole.
		jsp.attr("value", tagNode.getAttribute("mouldDetail").split("~")[0]);
		jsp.endTag();
	}

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		for (ParseElement e : elem) {
			// Only the begin element is parsed, so each control yields one tag.
			if (e.isBegin()) { //只解析组件
				Node node = e.getNode();
				doParse(node, builder);
			}
		}
		return true;
	}

}
