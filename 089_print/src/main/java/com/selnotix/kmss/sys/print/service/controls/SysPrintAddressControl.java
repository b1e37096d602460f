/*
 * Converts an HTML tag of type address into a wrapped xform:address JSP tag bound to
 * extendDataFormInfo values. parse matches the type and passes the node to TagNodeUtils.filterNode
 * with this object as the callback. Only start writes output; filter and end write nothing.
 * parseDetailsTable adjusts the id through TagNodeUtils.setDetailsTableId and then goes through
 * parse.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintAddressControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {
	private Map propertyMap;

	public SysPrintAddressControl() {
	}

	public SysPrintAddressControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if ((node instanceof TagNode)) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("address", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes nothing, so unlike the accountMoney control the source tag's HTML is not echoed.
	 */
	public void end(Node node, StringBuilder jsp) throws Exception {
	}

	public void filter(Node node, StringBuilder jsp) throws Exception {
	}

	public void start(Node node, StringBuilder jsp) throws Exception {
		if ((node instanceof TagNode)) {
			TagNode tagNode = (TagNode) node;
			// multiSelect must be exactly "true"; any other value, including a missing attribute,
			// gives mulSelect false.
			boolean multi = "true".equals(tagNode.getAttribute("multiSelect"));
			String orgType = tagNode.getAttribute("orgType");

			// For id fd_addr the id field is extendDataFormInfo.value(fd_addr.id) and the name
			// field is extendDataFormInfo.value(fd_addr.name).
			String idField = new StringBuilder().append("extendDataFormInfo.value(").append(tagNode.getAttribute("id")).append(".id").append(")").toString();
			String nameField = new StringBuilder().append("extendDataFormInfo.value(").append(tagNode.getAttribute("id")).append(".name").append(")").toString();

			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"), "xform_address", "address", "xform_address", null));

			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<xform:address ");
			TagNodeUtils.setAttribute(jsp, "propertyId", idField);
			TagNodeUtils.setAttribute(jsp, "propertyName", nameField);
			TagNodeUtils.setAttribute(jsp, "mulSelect", String.valueOf(multi));
			TagNodeUtils.setAttribute(jsp, "orgType", orgType);
			TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
			TagNodeUtils.setStyle(jsp, tagNode);
			jsp.append(" isLoadDataDict=\"false\" />");

			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		}
	}

	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if ((node instanceof TagNode)) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("address", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);

				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
