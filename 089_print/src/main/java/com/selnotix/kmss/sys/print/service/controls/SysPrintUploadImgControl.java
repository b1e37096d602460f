/*
 * Passes the image tags of an uploadimg control through to the print JSP unchanged. A matched tag
 * goes to TagNodeUtils.filterNode with this object as callback; start and end write nothing, and
 * filter copies only IMG tags.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintUploadImgControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("uploadimg", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {
		
	}

	/**
	 * Tag names are compared ignoring case, so img and IMG both pass; any other tag or text node
	 * handed here is not written.
	 */
	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode jspNode = (TagNode)node;
			if ("IMG".equalsIgnoreCase(jspNode.getTagName())) {
				jsp.append(jspNode.toHtml());
			}
		}
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		
	}

	/**
	 * Sets the details-table id on the tag before reusing parse.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("uploadimg", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				this.parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
