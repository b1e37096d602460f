/*
 * Copies image markup found in an uploadimg element into the JSP, both in the main form and in
 * detail tables. Both parse paths pass the node on with this object as the FilterAction. Only
 * filter writes output; start and end add nothing.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 解析大字段中的图片
 * 
 */

public class SysFormTemplateUploadImgControl implements
		ISysFormTemplateControl, FilterAction,
		ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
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
	public void end(Node node, StringBuilder jsp)
			throws ParserException {
		
	}

	@Override
	public void filter(Node node, StringBuilder jsp)
			throws ParserException {
		String htm = node.toHtml();
		// Only HTML starting with exactly "<IMG" or "<img" is copied, so a mixed-case "<Img" or
		// any other node is dropped; the image is written with no tab or line break.
		if (htm.startsWith("<IMG") || htm.startsWith("<img")) {
			jsp.append(htm);
		}
	}

	@Override
	public void start(Node node, StringBuilder jsp)
			throws ParserException {
		
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("uploadimg", tagNode)) {
				// This detail-table path applies no id prefix and leaves idPrefix unused.
				TagNodeUtils.filterNode(tagNode, lexer, templateJsp, this);
				return true;
			}
		}
		return false;
	}

}
