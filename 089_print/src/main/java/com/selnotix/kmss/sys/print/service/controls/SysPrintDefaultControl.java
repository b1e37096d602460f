/*
 * Catch-all control: any node that TagNodeUtils.hasType reports as untyped is copied to the JSP as
 * its own markup and claimed; typed nodes return false.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;

/**
 * 其它标签
 */
public class SysPrintDefaultControl implements ISysPrintControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,List<ISysPrintControl> controls) throws Exception {
		if (!TagNodeUtils.hasType(node)) {
			jsp.append(node.toHtml());
			return true;
		}
		return false;
	}

}
