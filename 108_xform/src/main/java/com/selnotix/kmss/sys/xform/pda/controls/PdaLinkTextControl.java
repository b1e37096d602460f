/*
 * Rewrites a link-label fragment for PDA display by copying each parsed node's HTML into the page
 * buffer. The opening node loses uppercase inline widths and the closing node gets a trailing line
 * break. Any link tag inside has its onclick attribute dropped and its XML entities unescaped.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.ParserException;

/**
 * 链接文本转换为PDA显示，去掉链接上的onclick事件
 */
@ParseAnnotation(acceptType = "linkLabel")
public class PdaLinkTextControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		StringBuilder jsp = context.getJsp();
		for (ParseElement e : elem) {
			Node node = e.getNode();

			if (e.isBegin()) {
				start(node, jsp);
			} else if (e.isEnd()) {
				end(node, jsp);
			} else {
				filter(node, jsp);
			}
		}

		return true;
	}

	public void filter(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof LinkTag) {
			LinkTag link = (LinkTag) node;
			// Only onclick is removed; href and the other attributes are kept.
			link.removeAttribute("onclick");
			// Unescaping turns entities in the rendered link back into characters, e.g. &amp;
			// becomes &.
			jsp.append(StringEscapeUtils.unescapeXml(link.toHtml()));
		} else {
			jsp.append(node.toHtml());
		}
	}

	public void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append(node.toHtml()).append("\r\n");
	}

	public void start(Node node, StringBuilder jsp) throws ParserException {
		String html = node.toHtml();
		// The match is case-sensitive: "WIDTH: 120px;" is removed, but "width: 120px;" stays.
		html = html.replaceAll("WIDTH: \\d+px;", "");
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(html);
	}

}
