/*
 * Replaces a process tag in a print template with a div marked fd_type='process' and
 * printcontrol='true'. The div imports the workflow process log JSP and passes mainModelForm as
 * the form name.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintProcessControl
		implements
		ISysPrintControl,
		FilterAction {

	@Override
	public boolean parse(Node node, Lexer lexer,
			StringBuilder jsp, List<ISysPrintControl> controls)
					throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("process", tagNode)) {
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
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// The tag's attributes are not read, so every process tag yields the same markup; end
			// and filter add nothing.
			jsp.append("\r\n").append("<div fd_type='process' printcontrol='true'>")
					.append("\r\n");
			jsp.append("<c:import url=\"/sys/workflow/include/sysWfProcess_log.jsp\" charEncoding=\"UTF-8\">");
			jsp.append("<c:param name=\"formName\" value=\"mainModelForm\" />");
			jsp.append("</c:import>");
			jsp.append("</div>").append("\r\n");
		}
	}
}
