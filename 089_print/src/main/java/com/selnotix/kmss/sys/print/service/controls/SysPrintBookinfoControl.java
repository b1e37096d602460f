/*
 * Recognises bookinfo tags and emits a JSP import of a booking-info page, wrapped in
 * kmss:ifModuleExist for the /third/kkcloud/ path. parse hands matching tags to
 * TagNodeUtils.filterNode with this object as the FilterAction, and start writes the block.
 * parseDetailsTable applies setDetailsTableId and then reuses parse.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

/**
 * 预订信息控件
 */
public class SysPrintBookinfoControl implements ISysPrintControl,
		FilterAction, ISysPrintDetailsTableSupport {

	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) { // 是否为标签节点
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("bookinfo", tagNode)) { // 判断标签节点类型是否为bookinfo
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	public void end(Node node, StringBuilder jsp) throws Exception {

	}

	public void filter(Node node, StringBuilder jsp) throws Exception {

	}

	public void start(Node node, StringBuilder jsp) throws Exception {
		if (!(node instanceof TagNode)) {
			return;
		}
		TagNode tagNode = (TagNode) node;

		String fdBookId = tagNode.getAttribute("id");

		// The emitted block uses no tag attributes, so every bookinfo tag produces identical
		// output.
		jsp.append("\r\n").append("<kmss:ifModuleExist path=\"/third/kkcloud/\">");

        String html = "<c:import url='/third/kkcloud/ctrip/xform/resource/jsp/thirdCtripBookInfoShow.jsp' charEncoding='UTF-8'></c:import>";

		jsp.append(html).append("\r\n");
		jsp.append("</kmss:ifModuleExist>").append("\r\n");

	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) { //是否为标签节点
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("bookinfo", tagNode)) { //判断标签节点类型是否为bookinfo
				// No dtable flag or prefix is set here, so output inside a table matches output
				// outside it.
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
