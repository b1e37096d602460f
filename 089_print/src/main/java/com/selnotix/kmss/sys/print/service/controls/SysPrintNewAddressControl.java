/*
 * Turns a new_address tag from a print template into JSP markup. parse claims only tags of that
 * type and passes itself to TagNodeUtils.filterNode, whose start callback runs doParse. doParse
 * reads the tag's attributes and appends either an editable address picker or a read-only name
 * display, inside the control wrapper HTML. parseDetailsTable renders the same way after calling
 * TagNodeUtils.setDetailsTableId on the tag.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintNewAddressControl
		implements
		ISysPrintControl,
		FilterAction,
		ISysPrintDetailsTableSupport {

	private Map propertyMap;

	public SysPrintNewAddressControl() {
	}

	public SysPrintNewAddressControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls)
					throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// Returns true only for TagNodes of type new_address; any other node yields false and
			// leaves jsp untouched.
			if (TagNodeUtils.isType("new_address", tagNode)) {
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
		doParse(node, jsp);
	}

	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			String id = tagNode.getAttribute("id");// 名称
			// Only the exact string "true" enables multi-select; a missing attribute or "TRUE"
			// gives false.
			boolean multi = "true".equals(tagNode.getAttribute("multiSelect"));// 多选
			String orgType = tagNode.getAttribute("orgType");// 地址本类型
			String scope = tagNode.getAttribute("scope");// 权限
			// Both bindings point into extendDataFormInfo with the tag id as the key path: id
			// "fd_a" gives "extendDataFormInfo.value(fd_a.id)" and
			// "extendDataFormInfo.value(fd_a.name)".
			String idField = new StringBuilder("extendDataFormInfo.value(")
					.append(id).append(".id").append(")").toString();
			String nameField = new StringBuilder("extendDataFormInfo.value(")
					.append(id).append(".name").append(")").toString();

			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(id,
							"xform_new_address", "address", "xform_new_address",
							null));

			// Scope "11" renders the editable xform:address bound to the id and name fields; every
			// other value, including a missing scope, renders only the stored name as text inside
			// xform:viewShow.
			if ("11".equals(scope)) {
				jsp.append("<xform:address");
				TagNodeUtils.setAttribute(jsp, "propertyId", idField);
				TagNodeUtils.setAttribute(jsp, "propertyName", nameField);
				TagNodeUtils.setAttribute(jsp, "mulSelect",
						String.valueOf(multi));
				TagNodeUtils.setAttribute(jsp, "orgType", orgType);
				TagNodeUtils.setTitleAndSubject(jsp,
						tagNode.getAttribute("label"));
				TagNodeUtils.setAttribute(jsp, "style", tagNode);
				TagNodeUtils.setAttribute(jsp, "required", tagNode);
				TagNodeUtils.setReadOnly(jsp, tagNode);
				jsp.append(" isLoadDataDict=\"false\" />");
			} else {
				jsp.append("<xform:viewShow>");
				jsp.append("<xform:text");
				TagNodeUtils.setAttribute(jsp, "property", nameField);
				jsp.append("/>");
				jsp.append("</xform:viewShow>");
			}
			// The closing wrapper and trailing tab are appended after both branches, so the
			// wrapper opened above is always closed.
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls)
					throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("new_address", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				this.parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
