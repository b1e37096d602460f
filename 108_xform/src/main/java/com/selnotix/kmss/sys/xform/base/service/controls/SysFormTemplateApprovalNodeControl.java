/*
 * Renders an approval-node element of a form template as an empty, absolutely positioned div
 * placeholder. Only start writes anything, and the control takes no part in details tables.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysFormTemplateApprovalNodeControl implements ISysFormTemplateControl, ISysFormTemplateDetailsTableControl,
		FilterAction {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls)
			throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("approvalnode", tagNode)) {
					TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, final String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		// Always false, so approval nodes inside a details table are left to other controls.
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {

	}

	/**
	 * filter and end are empty, so whatever filterNode passes to them adds nothing to the output.
	 */
	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("<div ");
			// The id is "fd_" plus the part of mouldDetail before the first "~": "abc~x" gives
			// "fd_abc", and a value with no "~" is used whole.
			TagNodeUtils.setAttribute(jsp, "id", "fd_" + tagNode.getAttribute("mouldDetail").split("~")[0]);
			jsp.append(" style=\"POSITION: absolute\">");
			jsp.append("</div>");
		}
	}

}
