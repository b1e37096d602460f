/*
 * Copies raw JSP stored in a "jsp" template tag straight into the output. Only the filter callback
 * writes: for each input element inside the tag, it unescapes the HTML entities in the value
 * attribute and appends the result. Because start and end write nothing, the wrapper tag itself
 * never appears in the JSP.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintJspControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("jsp", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode jspNode = (TagNode) node;
			if ("input".equalsIgnoreCase(jspNode.getTagName())) {
				// Turns entities back into markup, e.g. "&lt;c:out value=&quot;x&quot;/&gt;"
				// becomes <c:out value="x"/>; non-input tags and text nodes are dropped.
				String jspStr = StringEscapeUtils.unescapeHtml(jspNode.getAttribute("value"));
				jsp.append(jspStr).append("\r\n");
			}
		}
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {

	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("jsp", tagNode)) {
				// Sets the details-table id first, then handles the tag exactly as parse does.
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
