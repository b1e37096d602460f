/*
 * Handles every parsed element while building mobile HTML. An element marked as form design is
 * copied through: its begin node and plain children are appended as HTML, nested form-design
 * children go to a fresh executor, and true is returned. For any other element the tag loses its
 * width attribute, and TABLE and TBODY get line breaks written ahead of them. TR and TD swap the
 * PC title classes for mobile ones, and then false is returned.
 */
package com.selnotix.kmss.sys.xform.mobile.designer.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.mobile.designer.MobileDesignerUtil;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;

/**
 * 增加HTML控件
 */
@ParseAnnotation(acceptType = "*", removeDesignAttrs = false, acceptAll = true)
public class MobileAddHtmlControl implements ParseHandler {
	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {

		if (elem.isFormDesign()) {
			ParseIterator iterator = elem.newParseIteratorAdapter();
			ParseExecutor executor = new ParseExecutor(context);
			while (iterator.hasNext()) {
				ParseElement e = iterator.nextNode();
				Node node = e.getNode();
				if (e.isBegin()) {
					context.getJsp().append(node.toHtml());
				} else if (e.isFormDesign()) {
					// Nested design blocks are parsed by the executor with its handlers instead of
					// being copied verbatim.
					executor.execute(e.newParseIteratorAdapter());
				} else {
					context.getJsp().append(node.toHtml());
				}
			}
			return true;
		}

		Node node = elem.getNode();
		if (elem.isTagNode()) {
			String currTagName = elem.getTagNode().getTagName();
			TagNode tagNode = (TagNode)node;
			tagNode.removeAttribute("width");
			if ("TABLE".equalsIgnoreCase(currTagName)) {
				context.getJsp().append("\r\n");
			} else if ("TBODY".equalsIgnoreCase(currTagName)) {
				context.getJsp().append("\r\n\t");
			} else if("TR".equalsIgnoreCase(currTagName)){
				MobileDesignerUtil.replaceClassName(node, "tr_normal_title", "muiTrTitle");
			} else if("TD".equalsIgnoreCase(currTagName)){
				MobileDesignerUtil.replaceClassName(node, "td_normal_title", "muiTitle");
			}
		}
		return false;
	}
}
