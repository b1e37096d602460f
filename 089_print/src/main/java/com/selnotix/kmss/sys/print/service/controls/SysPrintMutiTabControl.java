/*
 * Copies "mutiTab" tags straight into the JSP: parse appends the tag's HTML and claims the node.
 * No FilterAction callbacks are involved, and the property map passed to the constructor is not
 * read.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintMutiTabControl implements ISysPrintControl {

	private Map propertyMap;

	public SysPrintMutiTabControl() {
	}

	public SysPrintMutiTabControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {

		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("mutiTab", tagNode)) {
				jsp.append(node.toHtml());
				return true;
			}
		}
		return false;
	}

}
