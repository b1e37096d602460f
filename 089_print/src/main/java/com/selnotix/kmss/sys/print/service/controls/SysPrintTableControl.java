/*
 * Copies any tag that TagNodeUtils.isType recognises as "table" into the JSP output unchanged
 * through toHtml and reports it as handled; other nodes are left for other controls.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintTableControl implements ISysPrintControl {

	public SysPrintTableControl() {

	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("table", tagNode)) {
				jsp.append(node.toHtml());
				return true;
			}
		}
		return false;
	}
}
