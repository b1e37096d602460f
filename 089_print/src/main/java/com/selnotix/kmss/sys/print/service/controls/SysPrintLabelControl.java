/*
 * Copies "label" tags into the JSP as their own HTML. start, filter and end each append the node's
 * HTML, and end also adds a line break. The one change happens before filtering: when the label
 * asks not to wrap, "nowrap" is merged into its class attribute.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintLabelControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("label", tagNode)) {
				// Runs before filterNode, so the rewritten class is already on the tag when it is
				// handed on.
				doParse(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	private void doParse(TagNode tagNode) {
		//标签支持自动换行
		String classStyle = tagNode.getAttribute("class");
		String line=tagNode.getAttribute("line");
		if("nowrap".equals(line)) {//不换行
			if(StringUtil.isNotNull(classStyle)&& !"nowrap".equals(classStyle)) {
				line+=" "+classStyle;
			}
			tagNode.setAttribute("class",line);
		}

	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {
		jsp.append(node.toHtml()).append("\r\n");
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
		jsp.append(node.toHtml());
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		jsp.append(node.toHtml());
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("label", tagNode)) {
				// Unlike the other controls, no details-table id is set here; the tag passes
				// through as in parse.
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
